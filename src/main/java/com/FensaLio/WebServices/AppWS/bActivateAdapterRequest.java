/*
 * Carries an access token and a nested session-details object for an adapter activation request.
 * The SoapObject constructor reads the token as text and hands the nested userSessionDetails
 * element to that type's own constructor. getProperty and getPropertyInfo expose the two fields at
 * indexes 0 and 1, in the order getPropertyCount's 2 covers.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bActivateAdapterRequest implements KvmSerializable {
	
	public String accessToken;
	public userSessionDetails userSessionDetails;
	
	public bActivateAdapterRequest()
	{
		
	}
	
	public bActivateAdapterRequest(SoapObject soapObject) {
		if (soapObject == null)
			return;
		// A token that is absent, null, or of another kind leaves accessToken null.
		if (soapObject.hasProperty("accessToken"))
        {
			Object obj = soapObject.getProperty("accessToken");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("accessToken");
				this.accessToken = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				this.accessToken = (String) obj;
			}
		}
		if (soapObject.hasProperty("userSessionDetails"))
        {
        	// The nested element is parsed by the userSessionDetails constructor rather than field
        	// by field here.
        	SoapObject j = (SoapObject)soapObject.getProperty("userSessionDetails");
        	this.userSessionDetails = new userSessionDetails(j);
        }
		
	}
	
	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public Object getProperty(int index) {
		switch(index)
		{
			case 0:
				return this.accessToken;
			case 1:
				return this.userSessionDetails;
		}
		return null;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "accessToken";
				break;
			case 1:
				// This entry names the nested class rather than a primitive class, which matches
				// the object returned at index 1.
				info.type = userSessionDetails.class;
				info.name = "userSessionDetails";
				break;
			default:break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
