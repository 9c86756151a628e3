/*
 * Carries a receipt request for one transaction: its id, a flag for that id, a transaction type
 * and the user's session details. Callers can build it empty and fill the public fields, or
 * rebuild it from a SoapObject, in which case only the elements present are copied. When ksoap2
 * writes the request, it asks getPropertyCount for the size and then reads positions 0 to 3
 * through getPropertyInfo and getProperty. Both methods must map each position to the same field.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bRequestPosifyReceiptRequest implements KvmSerializable
{
	public long tranId;
	/**
	 * tranIdSpecified is sent as its own element beside tranId. Nothing here derives it from
	 * tranId, so whoever fills the request sets both.
	 */
	public boolean tranIdSpecified;
	public String tranType;
	public userSessionDetails userSessionDetails;

	public bRequestPosifyReceiptRequest(){}

	public bRequestPosifyReceiptRequest(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("tranId"))
		{
			Object obj = soapObject.getProperty("tranId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				// Text such as "42" parses to 42. Non-numeric or out-of-range text throws
				// NumberFormatException out of the constructor. A boxed Number is converted with
				// longValue instead.
				tranId = Long.parseLong(primitive.toString());
			}
			else if (obj!= null && obj instanceof Number)
			{
				tranId = ((Number)obj).longValue();
			}
		}
		if (soapObject.hasProperty("tranIdSpecified"))
		{
			Object obj = soapObject.getProperty("tranIdSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				// parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
				// becomes false.
				tranIdSpecified = Boolean.parseBoolean(primitive.toString());
			}
			else if (obj!= null && obj instanceof Boolean)
			{
				tranIdSpecified = (Boolean)obj;
			}
		}
		if (soapObject.hasProperty("tranType"))
		{
			Object obj = soapObject.getProperty("tranType");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				tranType = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				tranType = (String)obj;
			}
		}
		if (soapObject.hasProperty("userSessionDetails"))
		{
			// The cast needs the element to be a SoapObject; any other type throws
			// ClassCastException.
			SoapObject nested = (SoapObject) soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(nested);
		}
	}
	@Override
	public Object getProperty(int propertyIndex)
	{
		if(propertyIndex==0)
		{
			// The long and the boolean are autoboxed to Long and Boolean here, so these two
			// indexes never return null.
			return tranId;
		}
		if(propertyIndex==1)
		{
			return tranIdSpecified;
		}
		if(propertyIndex==2)
		{
			return tranType;
		}
		if(propertyIndex==3)
		{
			return userSessionDetails;
		}
		// Indexes past 3 return null.
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		return 4;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		// For each index, the type given here must describe what getProperty returns at that same
		// index.
		if(propertyIndex==0)
		{
			info.type = Long.class;
			info.name = "tranId";
		}
		else if(propertyIndex==1)
		{
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "tranIdSpecified";
		}
		else if(propertyIndex==2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "tranType";
		}
		else if(propertyIndex==3)
		{
			info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
			info.name = "userSessionDetails";
		}
	}
}
