/*
 * Holds a terms reply of four strings: a description, a url, a response code and a response
 * description. It is filled from a ksoap2 SoapObject and exposed to the serializer by index. Every
 * field follows the same rule: a present SoapPrimitive contributes its text, a present String is
 * used as is, and an absent or other-typed entry leaves the field null. getProperty and
 * getPropertyInfo list the fields in one order, 0 to 3, and getPropertyCount fixes that range.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTermsResponse implements KvmSerializable{
	public String description;
	public String url;
	public String responseCode;
	public String responseDesc;
	public bGetTermsResponse(){};
	public bGetTermsResponse(SoapObject soapObject)
	{
		// A null argument leaves all four strings null, as the no-argument constructor does.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("description"))
		{
			Object obj = soapObject.getProperty("description");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 description = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                description = (String) obj;

            }

		}
		if (soapObject.hasProperty("url"))
		{
			// The url is copied as text; nothing here checks its form.
			Object obj = soapObject.getProperty("url");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 url = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                url = (String) obj;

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
		// Order must stay in step with getPropertyInfo, since the serializer pairs the value at an
		// index with the name and type given there; out-of-range indexes return null.
		switch(index)
		{
		case 0:
			return description;
		case 1:
			return url;
		case 2:
			return responseCode;
		case 3:
			return responseDesc;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Raising this without adding cases would give the serializer null values and an unfilled
		// info for the extra index.
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "description";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "url";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseCode";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseDesc";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}
}
