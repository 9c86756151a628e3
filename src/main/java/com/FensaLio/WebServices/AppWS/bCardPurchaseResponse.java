/*
 * Holds the result of a card purchase call, decoded from a ksoap2 SoapObject. The SoapObject
 * constructor copies each expected property into a public field, converting SOAP primitive text to
 * int, long or boolean where the field needs it. Missing or unrecognised values leave the field at
 * its default. getProperty, getPropertyCount and getPropertyInfo describe the same 15 fields by
 * index, so the object can also be handed to the ksoap2 serializer, and those three must stay in
 * the same order. Unlike the request, this class has no nested objects, so every field is a string
 * or a primitive.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings({"rawtypes", "unused"})
	public class bCardPurchaseResponse implements KvmSerializable
	{

		public String encryptedTrxData;
		public String trxData;
		public String scriptTemplate1;
		public String scriptTemplate2;
		public String tranStatus;
		// Plain int, so a decimal amount in the SOAP text cannot be stored here.
		public int amountApproved;
		// Read independently of amountApproved; nothing in this class sets one from the other.
		public boolean amountApprovedSpecified;
		public String authNr;
		public String authResponseCode;
		public String authResponseDesc;
		public String tenderType;
		// tranId is a long and is declared as Long.class, unlike the int amountApproved.
		public long tranId;
		public String tranType;
		public String responseCode;
		public String responseDesc;


	/**
	* Empty Constructor
	*/
	public bCardPurchaseResponse()
	{
	}

		// Each property is looked up by its element name, and an absent name leaves the field
		// null, 0 or false. The first non-numeric text in a numeric property throws out of the
		// constructor, so the later fields stay unread.
		public bCardPurchaseResponse(SoapObject SoapValue)
		{

			// A null SoapObject yields an all-default response, the same as the empty constructor.
			if(SoapValue == null) return;

			if (SoapValue.hasProperty("encryptedTrxData"))
			{
				Object obj = SoapValue.getProperty("encryptedTrxData");
				// Uses an exact class match on SoapPrimitive, then falls back to a String; any
				// other value type is ignored without error and the field stays null.
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					encryptedTrxData = j.toString();
				}else if (obj!= null && obj instanceof String){
					encryptedTrxData = (String)obj;
				}
			}

			if (SoapValue.hasProperty("trxData"))
			{
				Object obj = SoapValue.getProperty("trxData");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					trxData = j.toString();
				}else if (obj!= null && obj instanceof String){
					trxData = (String)obj;
				}
			}


			if (SoapValue.hasProperty("scriptTemplate1"))
			{
				Object obj = SoapValue.getProperty("scriptTemplate1");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					scriptTemplate1 = j.toString();
				}else if (obj!= null && obj instanceof String){
					scriptTemplate1 = (String)obj;
				}
			}


			if (SoapValue.hasProperty("scriptTemplate2"))
			{
				Object obj = SoapValue.getProperty("scriptTemplate2");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					scriptTemplate2 = j.toString();
				}else if (obj!= null && obj instanceof String){
					scriptTemplate2 = (String)obj;
				}
			}

			if (SoapValue.hasProperty("tranStatus"))
			{
				Object obj = SoapValue.getProperty("tranStatus");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					tranStatus = j.toString();
				}else if (obj!= null && obj instanceof String){
					tranStatus = (String)obj;
				}
			}

			if (SoapValue.hasProperty("amountApproved"))
			{
				Object obj = SoapValue.getProperty("amountApproved");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					// Example: the text "2500" sets amountApproved to 2500, while "25.00" throws
					// NumberFormatException out of the constructor.
					amountApproved = Integer.parseInt(j.toString());
				}else if (obj!= null && obj instanceof Number){
					// A numeric value delivered as a Number is narrowed with intValue and loses
					// high bits beyond the int range.
					amountApproved = ((Number)obj).intValue();
				}
			}

			if (SoapValue.hasProperty("amountApprovedSpecified"))
			{
				Object obj = SoapValue.getProperty("amountApprovedSpecified");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					// Any text other than true, in any letter case, gives false, so a value of 1
					// reads as false.
					amountApprovedSpecified = Boolean.parseBoolean(j.toString());
				}else if (obj!= null && obj instanceof Boolean){
					amountApprovedSpecified = (Boolean)obj;
				}
			}
			
			if (SoapValue.hasProperty("authNr"))
			{
				Object obj = SoapValue.getProperty("authNr");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					authNr = j.toString();
				}else if (obj!= null && obj instanceof String){
					authNr = (String)obj;
				}
			}

			if (SoapValue.hasProperty("authResponseCode"))
			{
				Object obj = SoapValue.getProperty("authResponseCode");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					authResponseCode = j.toString();
				}else if (obj!= null && obj instanceof String){
					authResponseCode = (String)obj;
				}
			}

			if (SoapValue.hasProperty("authResponseDesc"))
			{
				Object obj = SoapValue.getProperty("authResponseDesc");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					authResponseDesc = j.toString();
				}else if (obj!= null && obj instanceof String){
					authResponseDesc = (String)obj;
				}
			}

			if (SoapValue.hasProperty("tenderType"))
			{
				Object obj = SoapValue.getProperty("tenderType");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					tenderType = j.toString();
				}else if (obj!= null && obj instanceof String){
					tenderType = (String)obj;
				}
			}

			if (SoapValue.hasProperty("tranId"))
			{
				Object obj = SoapValue.getProperty("tranId");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					// Long.parseLong accepts values up to 9223372036854775807; larger or
					// non-numeric text throws NumberFormatException.
					tranId = Long.parseLong(j.toString());
				}else if (obj!= null && obj instanceof Number){
					tranId = ((Number)obj).longValue();
				}
			}

			if (SoapValue.hasProperty("tranType"))
			{
				Object obj = SoapValue.getProperty("tranType");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					tranType = j.toString();
				}else if (obj!= null && obj instanceof String){
					tranType = (String)obj;
				}
			}

			if (SoapValue.hasProperty("responseCode"))
			{
				Object obj = SoapValue.getProperty("responseCode");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					responseCode = j.toString();
				}else if (obj!= null && obj instanceof String){
					responseCode = (String)obj;
				}
			}

			if (SoapValue.hasProperty("responseDesc"))
			{
				Object obj = SoapValue.getProperty("responseDesc");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					responseDesc = j.toString();
				}else if (obj!= null && obj instanceof String){
					responseDesc = (String)obj;
				}
			}

		}


	@Override
	public Object getProperty(int propertyIndex)
	{
		// Primitive fields come back autoboxed as Integer, Boolean or Long, matching the types
		// named in getPropertyInfo.
		switch (propertyIndex)
		{
			case 0: 
				return encryptedTrxData;

			case 1: 
				return trxData;

			case 2: 
				return scriptTemplate1;

			case 3: 
				return scriptTemplate2;

			case 4: 
				return tranStatus;

			case 5: 
				return amountApproved;

			case 6: 
				return amountApprovedSpecified;

			case 7: 
				return authNr;

			case 8: 
				return authResponseCode;

			case 9: 
				return authResponseDesc;

			case 10: 
				return tenderType;

			case 11: 
				return tranId;

			case 12: 
				return tranType;

			case 13: 
				return responseCode;

			case 14: 
				return responseDesc;

			// Indexes outside 0 to 14 give null.
			default:
				return null;
		}
	}


	@Override
	public int getPropertyCount()
	{
	    // Counts the indexes 0 to 14 that getProperty and getPropertyInfo serve; it must change
	    // together with both switches.
	    return 15;
	}


	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo propertyInfo)
	{

		// Only the type and name are written into the caller's PropertyInfo. The Hashtable is
		// ignored, and unknown indexes leave the PropertyInfo untouched.
		switch(propertyIndex)
		{
			case 0:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "encryptedTrxData";
				break;

			case 1:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "trxData";
				break;


			case 2:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "scriptTemplate1";
				break;


			case 3:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "scriptTemplate2";
				break;

			case 4:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "tranStatus";
				break;


			case 5:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "amountApproved";
				break;

			case 6:
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				propertyInfo.name = "amountApprovedSpecified";
				break;

			case 7:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "authNr";
				break;

			case 8:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "authResponseCode";
				break;


			case 9:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "authResponseDesc";
				break;

			case 10:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "tenderType";
				break;


			case 11:
				// Declared as Long.class to match the boxed Long that getProperty returns for
				// tranId.
				propertyInfo.type = Long.class;
				propertyInfo.name = "tranId";
				break;

			case 12:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "tranType";
				break;


			case 13:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "responseCode";
				break;


			case 14:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "responseDesc";
				break;

			default:break;
		}
	}
	
	@Override
	public void setProperty(int arg0, Object arg1) {
	}
	}
