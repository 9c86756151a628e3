/*
 * Maps a card purchase request to and from a ksoap2 SoapObject. The SoapObject constructor copies
 * each named property it finds into the matching public field, converting SOAP primitives from
 * their text form. getProperty, getPropertyCount and getPropertyInfo expose the fields to the
 * ksoap2 serializer by numeric index. Those three methods form one table: index i in getProperty
 * must return the field that getPropertyInfo names and types at index i, and getPropertyCount
 * bounds the indexes the serializer asks for. Callers can also fill the public fields directly
 * after using the empty constructor.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * rawtypes covers the untyped Hashtable parameter of getPropertyInfo, whose signature comes from
 * the KvmSerializable interface.
 */
@SuppressWarnings({"rawtypes" ,"unused"})
	public class bCardPurchaseRequest implements KvmSerializable
	{

		// The encrypted payload fields travel as opaque text; this class only copies them and
		// never inspects or decrypts their content.
		public String encryptedTrxData;
		public String encryptedTrxDataInfo;
		public String encryptedTrxDataAdd;
		public String encryptedTrxDataAddInfo;
		public String signature;
		public String plainTrxData;
		// Whole-number amount read with Integer.parseInt, so the SOAP text must be an integer such
		// as 1500, not a decimal such as 15.00.
		public int amount;
		public int amountTendered;
		public String email;
		// merchantId and originalTranId are long, and getPropertyInfo declares them as Long.class
		// rather than as a PropertyInfo constant.
		public long merchantId;
		public String mobileNr;
		public long originalTranId;
		public String originalTranType;
		public String tranDescription;
		// Nested objects are built by their own SoapObject constructors in the constructor below.
		public VectortransactionBasketE transactionBasket;
		public String userRef;
		public userSessionDetails userSessionDetails;
		// Stays false unless the incoming property parses as true.
		public boolean vatIncluded;
		public String deviceInfo;


	/**
	* Empty Constructor
	*/ 
	public bCardPurchaseRequest()
	{
	}

		// Fills the fields from a parsed SOAP body. Every property is optional: when hasProperty
		// is false, or the value is neither of the accepted types, the field keeps its Java
		// default (null, 0 or false).
		public bCardPurchaseRequest(SoapObject SoapValue)
		{

			// A null input yields an object identical to one made with the empty constructor.
			if(SoapValue == null) return;

			if (SoapValue.hasProperty("encryptedTrxData"))
			{
				Object obj = SoapValue.getProperty("encryptedTrxData");
				// The class check is exact, so a subclass of SoapPrimitive falls through to the
				// String test, fails it and leaves the field unset; a plain String is accepted as
				// a second form.
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					encryptedTrxData = j.toString();
				}else if (obj!= null && obj instanceof String){
					encryptedTrxData = (String)obj;
				}
			}
			if (SoapValue.hasProperty("encryptedTrxDataInfo"))
			{
				Object obj = SoapValue.getProperty("encryptedTrxDataInfo");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					encryptedTrxDataInfo = j.toString();
				}else if (obj!= null && obj instanceof String){
					encryptedTrxDataInfo = (String)obj;
				}
			}

			if (SoapValue.hasProperty("encryptedTrxDataAdd"))
			{
				Object obj = SoapValue.getProperty("encryptedTrxDataAdd");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					encryptedTrxDataAdd = j.toString();
				}else if (obj!= null && obj instanceof String){
					encryptedTrxDataAdd = (String)obj;
				}
			}
			if (SoapValue.hasProperty("encryptedTrxDataAddInfo"))
			{
				Object obj = SoapValue.getProperty("encryptedTrxDataAddInfo");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					encryptedTrxDataAddInfo = j.toString();
				}else if (obj!= null && obj instanceof String){
					encryptedTrxDataAddInfo = (String)obj;
				}
			}

			if (SoapValue.hasProperty("signature"))
			{
				Object obj = SoapValue.getProperty("signature");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					signature = j.toString();
				}else if (obj!= null && obj instanceof String){
					signature = (String)obj;
				}
			}
			
			if (SoapValue.hasProperty("plainTrxData"))
			{
				Object obj = SoapValue.getProperty("plainTrxData");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					plainTrxData = j.toString();
				}else if (obj!= null && obj instanceof String){
					plainTrxData = (String)obj;
				}
			}

			if (SoapValue.hasProperty("amount"))
			{
				Object obj = SoapValue.getProperty("amount");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					// Example: the text "1500" gives amount 1500, while "15.00" or an empty value
					// makes parseInt throw NumberFormatException. That exception escapes the
					// constructor, so the fields after this one are never read.
					amount = Integer.parseInt(j.toString());
				}else if (obj!= null && obj instanceof Number){
					// A Number such as a Long is narrowed with intValue, which drops the high bits
					// when the value is outside the int range.
					amount = ((Number)obj).intValue();
				}
			}

			if (SoapValue.hasProperty("amountTendered"))
			{
				Object obj = SoapValue.getProperty("amountTendered");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					amountTendered = Integer.parseInt(j.toString());
				}else if (obj!= null && obj instanceof Number){
					amountTendered = ((Number)obj).intValue();
				}
			}

			if (SoapValue.hasProperty("email"))
			{
				Object obj = SoapValue.getProperty("email");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					email = j.toString();
				}else if (obj!= null && obj instanceof String){
					email = (String)obj;
				}
			}

			if (SoapValue.hasProperty("merchantId"))
			{
				Object obj = SoapValue.getProperty("merchantId");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					// Parsed as a long, so identifiers beyond the int range, such as 3000000000,
					// still fit.
					merchantId = Long.parseLong(j.toString());
				}else if (obj!= null && obj instanceof Number){
					merchantId = ((Number)obj).longValue();
				}
			}

			if (SoapValue.hasProperty("mobileNr"))
			{
				Object obj = SoapValue.getProperty("mobileNr");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					mobileNr = j.toString();
				}else if (obj!= null && obj instanceof String){
					mobileNr = (String)obj;
				}
			}

			if (SoapValue.hasProperty("originalTranId"))
			{
				Object obj = SoapValue.getProperty("originalTranId");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					originalTranId = Long.parseLong(j.toString());
				}else if (obj!= null && obj instanceof Number){
					originalTranId = ((Number)obj).longValue();
				}
			}

			if (SoapValue.hasProperty("originalTranType"))
			{
				Object obj = SoapValue.getProperty("originalTranType");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					originalTranType = j.toString();
				}else if (obj!= null && obj instanceof String){
					originalTranType = (String)obj;
				}
			}

			if (SoapValue.hasProperty("tranDescription"))
			{
				Object obj = SoapValue.getProperty("tranDescription");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					tranDescription = j.toString();
				}else if (obj!= null && obj instanceof String){
					tranDescription = (String)obj;
				}
			}

			if (SoapValue.hasProperty("transactionBasket"))
			{
				// The cast assumes the property is a nested SoapObject; a SoapPrimitive value here
				// throws ClassCastException.
				SoapObject j= (SoapObject) SoapValue.getProperty("transactionBasket");
				// The basket's own parsing rules live in its SoapObject constructor.
				transactionBasket = new VectortransactionBasketE(j);
			}

			if (SoapValue.hasProperty("userRef"))
			{
				Object obj = SoapValue.getProperty("userRef");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					userRef = j.toString();
				}else if (obj!= null && obj instanceof String){
					userRef = (String)obj;
				}
			}

			if (SoapValue.hasProperty("userSessionDetails"))
			{
				SoapObject j= (SoapObject) SoapValue.getProperty("userSessionDetails");
				userSessionDetails = new userSessionDetails(j);
			}
			if (SoapValue.hasProperty("vatIncluded"))
			{
				Object obj = SoapValue.getProperty("vatIncluded");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					// Boolean.parseBoolean yields true only for the text true in any letter case;
					// "1", "yes" or an empty value all give false.
					vatIncluded = Boolean.parseBoolean(j.toString());
				}else if (obj!= null && obj instanceof Boolean){
					vatIncluded = (Boolean)obj;
				}
			}
			if (SoapValue.hasProperty("deviceInfo"))
			{
				Object obj = SoapValue.getProperty("deviceInfo");
				if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
					SoapPrimitive j =(SoapPrimitive) obj;
					deviceInfo = j.toString();
				}else if (obj!= null && obj instanceof String){
					deviceInfo = (String)obj;
				}
			}
		}


	@Override
	public Object getProperty(int propertyIndex)
	{
		// Primitive fields are returned autoboxed, so amount comes back as Integer, merchantId as
		// Long and vatIncluded as Boolean, matching the types declared in getPropertyInfo.
		switch (propertyIndex)
		{
			case 0: 
				return encryptedTrxData;

			case 1: 
				return encryptedTrxDataInfo;

			case 2: 
				return encryptedTrxDataAdd;

			case 3: 
				return encryptedTrxDataAddInfo;

			case 4: 
				return signature;

			case 5: 
				return plainTrxData;

			case 6: 
				return amount;

			case 7: 
				return email;

			case 8: 
				return merchantId;

			case 9: 
				return mobileNr;

			case 10: 
				return originalTranId;

			case 11: 
				return originalTranType;

			case 12: 
				return tranDescription;

			case 13: 
				return transactionBasket;

			case 14: 
				return userRef;


			case 15: 
				return userSessionDetails;

			case 16: 
				return vatIncluded;
			case 17: 
				return deviceInfo;
			// Indexes outside 0 to 17 return null rather than throwing.
			default:
				return null;
		}
	}


	@Override
	public int getPropertyCount()
	{
	    // Must equal the number of index cases in getProperty and getPropertyInfo. Raising it
	    // without adding cases would hand the serializer null values, with no name or type set for
	    // the extra indexes.
	    return 18;
	}


	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo propertyInfo)
	{

		// Sets only the type and name on the supplied PropertyInfo and does not use the Hashtable
		// argument. Keeping this order identical to getProperty is what pairs each value with its
		// element name.
		switch(propertyIndex)
		{

			case 0:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "encryptedTrxData";
				break;

			case 1:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "encryptedTrxDataInfo";
				break;

			case 2:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "encryptedTrxDataAdd";
				break;

			case 3:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "encryptedTrxDataAddInfo";
				break;

			case 4:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "signature";
				break;

			case 5:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "plainTrxData";
				break;

			case 6:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "amount";
				break;
			case 7:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "email";
				break;
			
			case 8:
				propertyInfo.type = Long.class;
				propertyInfo.name = "merchantId";
				break;

			case 9:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "mobileNr";
				break;

			case 10:
				propertyInfo.type = Long.class;
				propertyInfo.name = "originalTranId";
				break;

			case 11:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "originalTranType";
				break;

			case 12:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "tranDescription";
				break;

			case 13:
				// Declared with the generic vector type rather than with the basket's own class.
				propertyInfo.type = PropertyInfo.VECTOR_CLASS;
				propertyInfo.name = "transactionBasket";
				break;

			case 14:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "userRef";
				break;

			case 15:
				// Declared with its concrete class rather than with a PropertyInfo constant.
				propertyInfo.type = userSessionDetails.class;
				propertyInfo.name = "userSessionDetails";
				break;

			case 16:
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				propertyInfo.name = "vatIncluded";
				break;
			case 17:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "deviceInfo";
				break;
			default:break;
		}
	}
	
	@Override
	public void setProperty(int arg0, Object arg1) {
	}
	}
