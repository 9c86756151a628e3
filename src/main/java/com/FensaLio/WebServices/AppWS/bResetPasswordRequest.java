/*
 * Carries a password reset request: an email address, the answer to a security question, and that
 * question's id. It is built empty and filled through its public fields, or rebuilt from a
 * SoapObject where only the elements present are copied. ksoap2 reads the three fields by index 0
 * to 2 through getProperty and getPropertyInfo, which must keep the same order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bResetPasswordRequest implements KvmSerializable
{
	public String email;
	public String securityAnswer;
	/**
	 * Defaults to 0 when the element is absent.
	 */
	public int securityQuestionId;

	public bResetPasswordRequest(){}

	public bResetPasswordRequest(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("email"))
		{
			Object obj = soapObject.getProperty("email");
			// An exact SoapPrimitive gives its text through toString. A String is kept as it is,
			// and any other type leaves the field null.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				email = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				email = (String)obj;
			}
		}
		if (soapObject.hasProperty("securityAnswer"))
		{
			Object obj = soapObject.getProperty("securityAnswer");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				securityAnswer = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				securityAnswer = (String)obj;
			}
		}
		if (soapObject.hasProperty("securityQuestionId"))
		{
			Object obj = soapObject.getProperty("securityQuestionId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				// "7" parses to 7. Text that is not a valid int throws NumberFormatException out
				// of the constructor.
				securityQuestionId = Integer.parseInt(primitive.toString());
			}
			else if (obj!= null && obj instanceof Number)
			{
				// The cast needs the Number to be an Integer; a Long or a Double here throws
				// ClassCastException.
				securityQuestionId = (Integer)obj;
			}
		}
	}
	@Override
	public Object getProperty(int propertyIndex)
	{
		if(propertyIndex==0)
		{
			return email;
		}
		if(propertyIndex==1)
		{
			return securityAnswer;
		}
		if(propertyIndex==2)
		{
			// The int is autoboxed to Integer, so this index never returns null.
			return securityQuestionId;
		}
		// Indexes past 2 return null.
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
		if(propertyIndex==0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "email";
		}
		else if(propertyIndex==1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "securityAnswer";
		}
		else if(propertyIndex==2)
		{
			// INTEGER_CLASS matches the Integer that getProperty returns at index 2.
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "securityQuestionId";
		}
	}
}
