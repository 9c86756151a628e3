/*
 * Holds the reply to a user registration call: the returned security questions plus a response
 * code and description. The SoapObject constructor copies each element it finds into a public
 * field, and the KvmSerializable methods expose those three fields by position 0 to 2. The index
 * order used by getProperty and getPropertyInfo must stay the same and stay below
 * getPropertyCount, because ksoap2 walks the indexes in that range.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bRegisterUserResponse implements KvmSerializable
{
	public VectorsecurityQuestionE securityQuestions;
	public String responseCode;
	public String responseDesc;

	public bRegisterUserResponse(){}

	public bRegisterUserResponse(SoapObject soapObject)
	{
		// A null object leaves every field null. Any element missing from the object also leaves
		// its field null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("securityQuestions"))
		{
			// The cast needs the element to be a SoapObject; a value of any other type throws
			// ClassCastException here.
			SoapObject nested = (SoapObject) soapObject.getProperty("securityQuestions");
			securityQuestions = new VectorsecurityQuestionE(nested);
		}
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
			// Text can arrive either as a SoapPrimitive, whose toString gives the value, or as a
			// plain String. The check needs the exact SoapPrimitive class, so any other type
			// leaves the field null.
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
			return securityQuestions;
		}
		if(propertyIndex==1)
		{
			return responseCode;
		}
		if(propertyIndex==2)
		{
			return responseDesc;
		}
		// An index outside 0 to 2 returns null.
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return 3;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		// An unmatched index leaves info as the caller passed it.
		if(propertyIndex==0)
		{
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "securityQuestions";
		}
		else if(propertyIndex==1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseCode";
		}
		else if(propertyIndex==2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseDesc";
		}
	}
}
