/*
 * Converts one airtime purchase confirm request between Java fields and a ksoap2 SoapObject. The
 * SoapObject constructor looks up each of thirteen properties by name and copies the ones it finds
 * into the matching fields, parsing SoapPrimitive text or taking values that already have the
 * right Java type. When the object is sent, ksoap2 walks indexes 0 to getPropertyCount() minus
 * one, calling getPropertyInfo for each name and type and getProperty for each value. Those three
 * methods therefore share one fixed index order, and adding a field means updating all three.
 * Fields the SOAP object lacks keep their Java defaults.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimePurchaseConfirmRequest implements KvmSerializable {

public String encryptedTrxData;

public String signature;

public int amount;

public String email;

public long merchantId;

public String mobileNr;

public long originalTranId;

public String originalTranType;

public String tranDescription;

/**
 * Read from a nested SoapObject rather than a primitive, and reported to the serializer as
 * VECTOR_CLASS at index 9.
 */
public VectortransactionBasketE transactionBasket;

public String userRef;

public userSessionDetails userSessionDetails;

public boolean vatIncluded;

public bAirtimePurchaseConfirmRequest () {
}

/**
 * A null root gives the same state as the no-argument constructor: Strings and nested objects
 * null, numbers 0, vatIncluded false. Properties are looked up by name, so element order inside
 * root does not matter, and an absent name leaves its field at the default.
 */
public bAirtimePurchaseConfirmRequest (SoapObject root)
{
  if(root == null) {
    return;
  }
  if (root.hasProperty("encryptedTrxData"))
  {
    Object obj = root.getProperty("encryptedTrxData");
    // The class test is exact, so only a plain SoapPrimitive takes this branch and its text is
    // used unchanged. A null value, or a value of any other type that is not a String, leaves the
    // field unset.
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("encryptedTrxData");
      encryptedTrxData = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      encryptedTrxData = (String)obj;
    }
  }
  if (root.hasProperty("signature"))
  {
    Object obj = root.getProperty("signature");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("signature");
      signature = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      signature = (String)obj;
    }
  }
  if (root.hasProperty("amount"))
  {
    Object obj = root.getProperty("amount");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("amount");
      // Integer.parseInt throws NumberFormatException for text that is not a decimal int, such as
      // "12.50" or "2147483648", and that exception ends the whole constructor.
      amount = Integer.parseInt(j.toString());
    }
    else if (obj!= null && obj instanceof Number){
      // intValue narrows without a range check. A Long of 4294967297 (2^32 + 1) keeps only its low
      // 32 bits and becomes 1.
      amount = ((Number)obj).intValue();
    }
  }
  if (root.hasProperty("email"))
  {
    Object obj = root.getProperty("email");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("email");
      email = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      email = (String)obj;
    }
  }
  if (root.hasProperty("merchantId"))
  {
    Object obj = root.getProperty("merchantId");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("merchantId");
      merchantId = Long.parseLong(j.toString());
    }
    else if (obj!= null && obj instanceof Number){
      merchantId = ((Number)obj).longValue();
    }
  }
  if (root.hasProperty("mobileNr"))
  {
    Object obj = root.getProperty("mobileNr");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("mobileNr");
      mobileNr = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      mobileNr = (String)obj;
    }
  }
  if (root.hasProperty("originalTranId"))
  {
    Object obj = root.getProperty("originalTranId");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("originalTranId");
      originalTranId = Long.parseLong(j.toString());
    }
    else if (obj!= null && obj instanceof Number){
      originalTranId = ((Number)obj).longValue();
    }
  }
  if (root.hasProperty("originalTranType"))
  {
    Object obj = root.getProperty("originalTranType");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("originalTranType");
      originalTranType = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      originalTranType = (String)obj;
    }
  }
  if (root.hasProperty("tranDescription"))
  {
    Object obj = root.getProperty("tranDescription");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("tranDescription");
      tranDescription = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      tranDescription = (String)obj;
    }
  }
  if (root.hasProperty("transactionBasket"))
  {
		// The value is cast straight to SoapObject and handed to the VectortransactionBasketE
		// constructor. A value that is present but not a SoapObject throws ClassCastException
		// here.
		SoapObject j = (SoapObject) root.getProperty("transactionBasket");
		transactionBasket = new VectortransactionBasketE( j );
  }
  if (root.hasProperty("userRef"))
  {
    Object obj = root.getProperty("userRef");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("userRef");
      userRef = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      userRef = (String)obj;
    }
  }
  if (root.hasProperty("userSessionDetails"))
  {
		SoapObject j = (SoapObject) root.getProperty("userSessionDetails");
		userSessionDetails = new userSessionDetails( j );
  }
  if (root.hasProperty("vatIncluded"))
  {
    Object obj = root.getProperty("vatIncluded");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("vatIncluded");
      // parseBoolean gives true only for "true" in any letter case. Text such as "1", "yes" or an
      // empty string gives false.
      vatIncluded = Boolean.parseBoolean(j.toString());
    }
    else if (obj!= null && obj instanceof Boolean){
      vatIncluded = (Boolean)obj;
    }
  }
}
@Override
public Object getProperty(int index) {
// The case order must match getPropertyInfo. The int, long and boolean fields come back boxed as
// Integer, Long and Boolean.
switch(index){
case 0:
return encryptedTrxData;
case 1:
return signature;
case 2:
return amount;
case 3:
return email;
case 4:
return merchantId;
case 5:
return mobileNr;
case 6:
return originalTranId;
case 7:
return originalTranType;
case 8:
return tranDescription;
case 9:
return transactionBasket;
case 10:
return userRef;
case 11:
return userSessionDetails;
case 12:
return vatIncluded;
}
// Negative indexes and indexes above 12 return null.
return null;
}

@Override
public int getPropertyCount() {
// Must equal the number of cases in getProperty and getPropertyInfo. A larger count would make the
// serializer ask for indexes that return null and whose PropertyInfo is left unfilled.
return 13;
}

@Override
public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
// Sets only the name and type on the caller's PropertyInfo and does not touch the properties
// table. The names must match the ones the constructor reads, or a serialized object could not be
// read back into its fields.
switch(index)
{
case 0:
info.type = PropertyInfo.STRING_CLASS;
info.name = "encryptedTrxData";
break;
case 1:
info.type = PropertyInfo.STRING_CLASS;
info.name = "signature";
break;
case 2:
info.type = PropertyInfo.INTEGER_CLASS;
info.name = "amount";
break;
case 3:
info.type = PropertyInfo.STRING_CLASS;
info.name = "email";
break;
case 4:
info.type = Long.class;
info.name = "merchantId";
break;
case 5:
info.type = PropertyInfo.STRING_CLASS;
info.name = "mobileNr";
break;
case 6:
info.type = Long.class;
info.name = "originalTranId";
break;
case 7:
info.type = PropertyInfo.STRING_CLASS;
info.name = "originalTranType";
break;
case 8:
info.type = PropertyInfo.STRING_CLASS;
info.name = "tranDescription";
break;
case 9:
info.type = PropertyInfo.VECTOR_CLASS;
info.name = "transactionBasket";
break;
case 10:
info.type = PropertyInfo.STRING_CLASS;
info.name = "userRef";
break;
case 11:
info.type = userSessionDetails.class;
info.name = "userSessionDetails";
break;
case 12:
info.type = PropertyInfo.BOOLEAN_CLASS;
info.name = "vatIncluded";
break;
// For an unknown index, info stays exactly as the caller passed it.
default:
break;
}
}

@Override
public void setProperty(int index, Object value) {
}
}
