/*
 * Holds a nested "request" object and an "apiCredentials" object and exposes them to ksoap2 as
 * properties 0 and 1 through KvmSerializable. The SoapObject constructor can rebuild both from a
 * parsed element. The order in getProperty and getPropertyInfo and the count of 2 must stay in
 * step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetUserDetailsRequest implements KvmSerializable {
	public bGetUserRequest request;
	public apiCredentials apiCredentials;
	public appGetUserDetailsRequest()
	{ }
	public appGetUserDetailsRequest(SoapObject soapObject)
	{ 
		// A null element leaves both fields null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("request"))
			{
				// A present child must be a SoapObject or the cast throws; an absent one leaves
				// the field null.
				SoapObject property =(SoapObject) soapObject.getProperty("request");
				request = new bGetUserRequest(property);
			}
		if (soapObject.hasProperty("apiCredentials"))
			{
				SoapObject property =(SoapObject) soapObject.getProperty("apiCredentials");
				apiCredentials = new apiCredentials(property);
			}
	}
	@Override
	public Object getProperty(int index) 
	{
		switch(index){
		case 0:
			return request;
		case 1:
			return apiCredentials;
		}
		return null;
	}
	@Override
	public int getPropertyCount() 
	{
		return 2;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// An unknown index leaves info untouched.
		switch(index){
		case 0:
			info.type = bGetUserRequest.class;
			info.name = "request";
			break;
		case 1:
			info.type = apiCredentials.class;
			info.name = "apiCredentials";
			break;
		}
	}
	@Override
	public void setProperty(int index, Object value) 
	{
	}
}
