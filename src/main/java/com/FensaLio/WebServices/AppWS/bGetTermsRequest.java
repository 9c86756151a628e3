/*
 * Carries a terms request holding a last-modified date as text, a flag beside it and the caller's
 * session details. It is built from a ksoap2 SoapObject and exposed as three indexed properties.
 * Scalar entries are taken from SoapPrimitive text or an already-typed value, and the session
 * entry is handed to the userSessionDetails constructor.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTermsRequest implements KvmSerializable{
	/**
	 * Kept as the raw text from the message; nothing here parses or checks it as a date.
	 */
	public String lastModifiedDate;
	/**
	 * Parsed independently of lastModifiedDate. Text "true" in any letter case gives true, any
	 * other text gives false, and an absent entry leaves it false.
	 */
	public boolean lastModifiedDateSpecified;
	public userSessionDetails userSessionDetails;
	public bGetTermsRequest(){};
	public bGetTermsRequest(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("lastModifiedDate"))
		{
			Object obj = soapObject.getProperty("lastModifiedDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 lastModifiedDate = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                lastModifiedDate = (String) obj;

            }

		}
		if (soapObject.hasProperty("lastModifiedDateSpecified"))
		{
			Object obj = soapObject.getProperty("lastModifiedDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 lastModifiedDateSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){

                lastModifiedDateSpecified = (Boolean) obj;

            }

		}
		if (soapObject.hasProperty("userSessionDetails"))
		{
			// A non-object value here throws ClassCastException from the cast; a null value
			// reaches the userSessionDetails constructor as null.
			SoapObject j =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(j);
		}
	}
	@Override
	public Object getProperty(int index) {
		// Returns the flag boxed as Boolean; indexes outside 0 to 2 give null.
		switch(index)
		{
		case 0:
			return lastModifiedDate;
		case 1:
			return lastModifiedDateSpecified;
		case 2:
			return userSessionDetails;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "lastModifiedDate";
				break;
			case 1:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "lastModifiedDateSpecified";
				break;
			case 2:
				info.type = userSessionDetails.class;
				info.name = "userSessionDetails";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
