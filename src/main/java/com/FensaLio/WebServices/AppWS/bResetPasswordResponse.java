/*
 * Holds the reply to a password reset, which is just a response code and a description. The
 * SoapObject constructor copies each element that is present, and getProperty and getPropertyInfo
 * expose both fields by index 0 and 1, in that order, for ksoap2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bResetPasswordResponse implements KvmSerializable
{
	public String responseCode;
	public String responseDesc;

	public bResetPasswordResponse(){}

	public bResetPasswordResponse(SoapObject soapObject)
	{
		// A null object, or a missing element, leaves the field null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
			// Needs the exact SoapPrimitive class, whose toString gives the text. A plain String
			// is taken directly, and any other type is ignored.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				responseCode = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				responseCode = (String)obj;
			}
		}
		if (soapObject.hasProperty("responseDesc"))
		{
			Object obj = soapObject.getProperty("responseDesc");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				responseDesc = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				responseDesc = (String)obj;
			}
		}
	}
	@Override
	public Object getProperty(int propertyIndex)
	{
		if(propertyIndex==0)
		{
			return responseCode;
		}
		if(propertyIndex==1)
		{
			return responseDesc;
		}
		// Any index other than 0 or 1 returns null.
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		// This must match the two indexes handled by getProperty and getPropertyInfo.
		return 2;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		// An unmatched index leaves info unchanged.
		if(propertyIndex==0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseCode";
		}
		else if(propertyIndex==1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseDesc";
		}
	}
}
