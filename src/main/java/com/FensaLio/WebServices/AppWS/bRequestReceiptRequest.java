/*
 * Describes a receipt request by transaction id, id flag, transaction type and session details. It
 * is filled either through its public fields or from a SoapObject, where only the elements present
 * overwrite the defaults of 0, false and null. The KvmSerializable methods let ksoap2 read the
 * four fields by index in a fixed order: 0 is tranId, 1 is tranIdSpecified, 2 is tranType and 3 is
 * userSessionDetails. getPropertyCount sets the range that ksoap2 walks.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bRequestReceiptRequest implements KvmSerializable
{
	public long tranId;
	/**
	 * This flag travels as its own element; no code here sets it from tranId.
	 */
	public boolean tranIdSpecified;
	public String tranType;
	public userSessionDetails userSessionDetails;

	public bRequestReceiptRequest(){}

	public bRequestReceiptRequest(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("tranId"))
		{
			Object obj = soapObject.getProperty("tranId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				// "1001" parses to 1001. Text that is not a valid long throws
				// NumberFormatException, which leaves the constructor part way done.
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
				// Only "true", ignoring letter case, gives true; every other text, including "1",
				// gives false.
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
			// The element must be a SoapObject, or the cast throws ClassCastException.
			SoapObject nested = (SoapObject) soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(nested);
		}
	}
	@Override
	public Object getProperty(int propertyIndex)
	{
		if(propertyIndex==0)
		{
			// Autoboxed to Long, just as index 1 is autoboxed to Boolean.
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
		// Keep each index's type in step with the value that getProperty returns at that index.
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
