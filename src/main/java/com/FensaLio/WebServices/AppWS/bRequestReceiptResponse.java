/*
 * Holds the reply to a receipt request: customer and merchant receipt texts, a merchant header and
 * logo, a signature, a type, nested user details, and a response code and description. The
 * SoapObject constructor copies only the elements present, so a missing element leaves its field
 * null. ksoap2 reads the nine fields by position 0 to 8 through getProperty and getPropertyInfo,
 * up to the count from getPropertyCount. Any new field must go into all three methods at the same
 * index.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bRequestReceiptResponse implements KvmSerializable
{
	public String customerReceiptBody;
	public String merchantHeader;
	/**
	 * Stored as the raw string received; this class does not decode it.
	 */
	public String merchantLogo;
	public String merchantReceiptBody;
	public String signature;
	public String type;
	/**
	 * Read from a nested SoapObject instead of from text.
	 */
	public userE userDetails;
	public String responseCode;
	public String responseDesc;

	public bRequestReceiptResponse(){}

	public bRequestReceiptResponse(SoapObject soapObject)
	{
		// A null object leaves all nine fields null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("customerReceiptBody"))
		{
			Object obj = soapObject.getProperty("customerReceiptBody");
			// The exact class SoapPrimitive gives its text through toString. A String is stored
			// directly, and any other type leaves the field null.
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
			// A nested value that is not a SoapObject makes this cast throw ClassCastException.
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
	}
	@Override
	public Object getProperty(int propertyIndex)
	{
		// The index order matches the field order: 0 is customerReceiptBody, 6 is userDetails and
		// 8 is responseDesc.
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
		// Any index outside 0 to 8 returns null.
		return null;
	}

	@Override
	public int getPropertyCount()
	{
		// This must match the nine indexes that getProperty and getPropertyInfo handle.
		return 9;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		// Sets the name and type for one index; an unmatched index leaves info unchanged.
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
			// The nested class type makes index 6 a complex object rather than text.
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
	}
}
