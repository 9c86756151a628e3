/*
 * Outer SOAP wrapper for a get-debts call, holding the bGetDebtsRequest body and the
 * apiCredentials, both of which JalvenixSoap.GetDebts fills. Index 0 is request and index 1 is
 * apiCredentials in both getProperty and getPropertyInfo, which sets their element order.
 */
package com.jalvenix.services;

import com.FensaLio.WebServices.AppWS.apiCredentials;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class appGetDebtsRequest	implements KvmSerializable
{

	// Fields
	public bGetDebtsRequest request;
	public apiCredentials apiCredentials;
	
	// Constructor
	public appGetDebtsRequest()
	{
	}

	public appGetDebtsRequest(SoapObject inObj)
	{	
		if (inObj == null)
			return;
		SoapObject j = null;
		if (inObj.hasProperty("request"))
		{				
			// Each child that is present must be a SoapObject for this cast; a missing child
			// leaves its field null.
			j = (SoapObject) inObj.getProperty("request");
			request = new bGetDebtsRequest(j);
		}
		if (inObj.hasProperty("apiCredentials"))
		{				
			j = (SoapObject) inObj.getProperty("apiCredentials");
			apiCredentials = new apiCredentials(j);
		}
	}
	
	public Object getProperty(int propertyIndex) 
	{
		Object result = null;
		switch(propertyIndex)
		{
			case 0:
				result = request;
				break;
			case 1:
				result = apiCredentials;
				break;
			default:
				break;
		}
		return result;
	}
	
	public int getPropertyCount() {
		return 2;
	}

	/**
	 * Ignores incoming values; a parsed instance is filled by the SoapObject constructor instead.
	 */
	public void setProperty(int arg0, Object arg1) {		
	}
	
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info)
	{
		switch(propertyIndex)
		{
			case 0:
				info.type = bGetDebtsRequest.class;
				info.name = "request";
				break;
			case 1:
				info.type = apiCredentials.class;
				info.name = "apiCredentials";
				break;
			default:
				break;
		}
	}
	
}
