/*
 * Wraps one name and one value, both text, read from a SOAP object and offered back to ksoap2 as
 * properties 0 and 1. The constructor copies each one only if it is present and is either a
 * SoapPrimitive, whose text is taken, or a String; anything else leaves the field null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class nameValuePair implements KvmSerializable
{
	public String name;
	public String value;
	
	public nameValuePair(){}
	
	public nameValuePair(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		
		if (soapObject.hasProperty("name"))
		{
			Object obj = soapObject.getProperty("name");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive =(SoapPrimitive) obj;
				name = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				name = (String) obj;
			}			
		}
		if (soapObject.hasProperty("value"))
		{
			Object obj = soapObject.getProperty("value");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				value = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				value = (String) obj;
			}			
		}
		
	}
	@Override
	public Object getProperty(int index) {
		// Index 0 is name and index 1 is value, matching getPropertyInfo and the count of 2; any
		// other index returns null.
		switch(index){
		case 0:
			return name;
		case 1:
			return value;
		}	
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "value";
			break;
		}	
	}

	@Override
	public void setProperty(int index, Object newValue) {
		
	}

}
