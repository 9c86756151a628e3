/*
 * Holds the reply to a receipt request. It carries the customer, merchant and till-slip receipt
 * texts, a merchant header and logo, a signature, a type, nested user details, and a response code
 * and description. The SoapObject constructor reads each named element only when it is present,
 * and leaves absent ones null. The ten fields are exposed to ksoap2 by position 0 to 9 through
 * getProperty and getPropertyInfo, with getPropertyCount giving the upper bound. Adding a field
 * means extending all three methods in the same order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bRequestPosifyReceiptResponse implements KvmSerializable
{
	public String customerReceiptBody;
	public String merchantHeader;
	/**
	 * Kept as the raw string from the reply; nothing here decodes or checks it.
	 */
	public String merchantLogo;
	public String merchantReceiptBody;
	public String signature;
	public String type;
	/**
	 * Built from its own nested SoapObject, not read as text like the other fields.
	 */
	public userE userDetails;
	public String responseCode;
	public String responseDesc;
	public String tillSlipReceiptBody;

	public bRequestPosifyReceiptResponse(){}

	public bRequestPosifyReceiptResponse(SoapObject soapObject)
	{
		// A null object leaves all ten fields null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("customerReceiptBody"))
		{
			Object obj = soapObject.getProperty("customerReceiptBody");
			// The check needs the exact SoapPrimitive class, whose toString gives the element
			// text. A plain String is taken as it is, and any other value type leaves the field
			// null.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				customerReceiptBody = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				customerReceiptBody = (String)obj;
			}
		}
		if (soapObject.hasProperty("merchantHeader"))
		{
			Object obj = soapObject.getProperty("merchantHeader");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				merchantHeader = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				merchantHeader = (String)obj;
			}
		}
		if (soapObject.hasProperty("merchantLogo"))
		{
			Object obj = soapObject.getProperty("merchantLogo");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				merchantLogo = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				merchantLogo = (String)obj;
			}
		}
		if (soapObject.hasProperty("merchantReceiptBody"))
		{
			Object obj = soapObject.getProperty("merchantReceiptBody");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				merchantReceiptBody = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				merchantReceiptBody = (String)obj;
			}
		}
		if (soapObject.hasProperty("signature"))
		{
			Object obj = soapObject.getProperty("signature");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				signature = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				signature = (String)obj;
			}
		}
		if (soapObject.hasProperty("type"))
		{
			Object obj = soapObject.getProperty("type");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				type = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				type = (String)obj;
			}
		}
		if (soapObject.hasProperty("userDetails"))
		{
			// The cast needs the element to be a SoapObject; any other type throws
			// ClassCastException from the constructor.
			SoapObject nested = (SoapObject) soapObject.getProperty("userDetails");
			userDetails = new userE(nested);
		}
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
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
		// This element is read last and sits at index 9, the highest position that
		// getPropertyCount allows.
		if (soapObject.hasProperty("tillSlipReceiptBody"))
		{
			Object obj = soapObject.getProperty("tillSlipReceiptBody");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive primitive = (SoapPrimitive) obj;
				tillSlipReceiptBody = primitive.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				tillSlipReceiptBody = (String)obj;
			}
		}
	}
	@Override
	public Object getProperty(int propertyIndex)
	{
		// Positions follow the field order: 0 is customerReceiptBody, 6 is userDetails and 9 is
		// tillSlipReceiptBody.
		if(propertyIndex==0)
		{
			return customerReceiptBody;
		}
		if(propertyIndex==1)
		{
			return merchantHeader;
		}
		if(propertyIndex==2)
		{
			return merchantLogo;
		}
		if(propertyIndex==3)
		{
			return merchantReceiptBody;
		}
		if(propertyIndex==4)
		{
			return signature;
		}
		if(propertyIndex==5)
		{
			return type;
		}
		if(propertyIndex==6)
		{
			return userDetails;
		}
		if(propertyIndex==7)
		{
			return responseCode;
		}
		if(propertyIndex==8)
		{
			return responseDesc;
		}
		if(propertyIndex==9)
		{
			return tillSlipReceiptBody;
		}
		// Any index outside 0 to 9 returns null.
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		// This must equal the number of indexes that getProperty and getPropertyInfo handle;
		// ksoap2 reads indexes from 0 up to one less than this value.
		return 10;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		// Each branch fills in the element name and type for one index. An unmatched index leaves
		// info untouched.
		if(propertyIndex==0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "customerReceiptBody";
		}
		else if(propertyIndex==1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantHeader";
		}
		else if(propertyIndex==2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantLogo";
		}
		else if(propertyIndex==3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantReceiptBody";
		}
		else if(propertyIndex==4)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "signature";
		}
		else if(propertyIndex==5)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "type";
		}
		else if(propertyIndex==6)
		{
			// The nested class is given as the type so that the value at index 6 is treated as a
			// complex object rather than as text.
			info.type = com.FensaLio.WebServices.AppWS.userE.class;
			info.name = "userDetails";
		}
		else if(propertyIndex==7)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseCode";
		}
		else if(propertyIndex==8)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseDesc";
		}
		else if(propertyIndex==9)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "tillSlipReceiptBody";
		}
	}
}
