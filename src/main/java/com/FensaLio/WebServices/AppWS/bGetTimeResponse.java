/*
 * Holds a server-time reply made of a date-time text, a response code and a response description.
 * It is filled from a ksoap2 SoapObject and exposed as three indexed string properties. Each field
 * is set only when its named entry exists and is either a SoapPrimitive, whose text is copied, or
 * a String; otherwise it stays null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTimeResponse implements KvmSerializable{
	/**
	 * Stored as the text received; it is not parsed into a date or time type here.
	 */
	public String dateTime;
	public String responseCode;
	public String responseDesc;
	public bGetTimeResponse(){};
	public bGetTimeResponse(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("dateTime"))
		{
			Object obj = soapObject.getProperty("dateTime");
            // Only the exact SoapPrimitive class matches; any other non-String value, such as a
            // nested SoapObject, is skipped and leaves dateTime null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 dateTime = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                dateTime = (String) obj;

            }

		}
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 responseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                responseCode = (String) obj;

            }

		}
		if (soapObject.hasProperty("responseDesc"))
		{
			Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 responseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                responseDesc = (String) obj;

            }

		}
	}
	@Override
	public Object getProperty(int index) {
		// Indexes 0 to 2 return the three strings in declaration order; any other index returns
		// null.
		switch(index)
		{
		case 0:
			return dateTime;
		case 1:
			return responseCode;
		case 2:
			return responseDesc;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// All three properties are declared as strings, in the same order getProperty returns
		// them.
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "dateTime";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseCode";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseDesc";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}
	public String getInnerText() {
		return null;
	}
	public void setInnerText(String s)
	{
	}

}
