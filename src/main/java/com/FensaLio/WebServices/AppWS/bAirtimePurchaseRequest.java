/*
 * Converts one airtime purchase request between Java fields and a ksoap2 SoapObject. Its fields
 * match those of bAirtimePurchaseConfirmRequest plus airtimeDenominationId at index 0, which
 * shifts every other index up by one. For example, vatIncluded is index 13 here and index 12
 * there. The SoapObject constructor reads each property by name into its field. getProperty,
 * getPropertyCount and getPropertyInfo give ksoap2 the fourteen names, types and values in one
 * shared index order for writing the request out.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimePurchaseRequest implements KvmSerializable {

public String airtimeDenominationId;

public String encryptedTrxData;

public String signature;

public int amount;

public String email;

public long merchantId;

public String mobileNr;

public long originalTranId;

public String originalTranType;

public String tranDescription;

public VectortransactionBasketE transactionBasket;

public String userRef;

public userSessionDetails userSessionDetails;

public boolean vatIncluded;

public bAirtimePurchaseRequest () {
}

/**
 * A null root leaves all fourteen fields at their defaults. Otherwise each property is matched by
 * name, so its position in root is irrelevant, and an absent property keeps its default.
 */
public bAirtimePurchaseRequest (SoapObject root)
{
  if(root == null) {
    return;
  }
  if (root.hasProperty("airtimeDenominationId"))
  {
    Object obj = root.getProperty("airtimeDenominationId");
    // Requires the exact SoapPrimitive class, whose text is used unchanged. A String is taken as
    // is, and any other value, including null, leaves airtimeDenominationId null.
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("airtimeDenominationId");
      airtimeDenominationId = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      airtimeDenominationId = (String)obj;
    }
  }
  if (root.hasProperty("encryptedTrxData"))
  {
    Object obj = root.getProperty("encryptedTrxData");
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
      // parseInt accepts an optional sign and decimal digits within int range. "250" gives 250,
      // while "250.00" throws NumberFormatException and aborts construction.
      amount = Integer.parseInt(j.toString());
    }
    else if (obj!= null && obj instanceof Number){
      // A non-SoapPrimitive Number is narrowed with intValue, so a Float of 99.99 becomes 99 and a
      // Long above int range wraps.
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
      // "-5" parses to -5, while text beyond the long range, such as "9223372036854775808", throws
      // NumberFormatException.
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
		// Cast directly to SoapObject with no type check, so a present value of another type
		// throws ClassCastException. The basket is then built by the VectortransactionBasketE
		// constructor.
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
		// Built by the userSessionDetails constructor that takes a SoapObject. If the element is
		// missing, the field stays null and getProperty returns null for index 12.
		SoapObject j = (SoapObject) root.getProperty("userSessionDetails");
		userSessionDetails = new userSessionDetails( j );
  }
  if (root.hasProperty("vatIncluded"))
  {
    Object obj = root.getProperty("vatIncluded");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("vatIncluded");
      // Only "true" in any letter case yields true. Every other text yields false rather than an
      // error.
      vatIncluded = Boolean.parseBoolean(j.toString());
    }
    else if (obj!= null && obj instanceof Boolean){
      // A Boolean value is unboxed. Values of other types leave vatIncluded false.
      vatIncluded = (Boolean)obj;
    }
  }
}
@Override
public Object getProperty(int index) {
// Index 0 is airtimeDenominationId. Every case must stay aligned with the same index in
// getPropertyInfo.
switch(index){
case 0:
return airtimeDenominationId;
case 1:
return encryptedTrxData;
case 2:
return signature;
case 3:
return amount;
case 4:
return email;
case 5:
return merchantId;
case 6:
return mobileNr;
case 7:
return originalTranId;
case 8:
return originalTranType;
case 9:
return tranDescription;
case 10:
return transactionBasket;
case 11:
return userRef;
case 12:
return userSessionDetails;
case 13:
return vatIncluded;
}
// Indexes below 0 or above 13 return null.
return null;
}

@Override
public int getPropertyCount() {
// Matches the fourteen cases in getProperty and getPropertyInfo. The serializer uses it as the
// upper bound of its index loop.
return 14;
}

@Override
public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
// Sets only the element name and type for the requested index and leaves the properties table
// unused. Index 10 is declared as VECTOR_CLASS and index 12 as the userSessionDetails class.
switch(index)
{
case 0:
info.type = PropertyInfo.STRING_CLASS;
info.name = "airtimeDenominationId";
break;
case 1:
info.type = PropertyInfo.STRING_CLASS;
info.name = "encryptedTrxData";
break;
case 2:
info.type = PropertyInfo.STRING_CLASS;
info.name = "signature";
break;
case 3:
info.type = PropertyInfo.INTEGER_CLASS;
info.name = "amount";
break;
case 4:
info.type = PropertyInfo.STRING_CLASS;
info.name = "email";
break;
case 5:
info.type = Long.class;
info.name = "merchantId";
break;
case 6:
info.type = PropertyInfo.STRING_CLASS;
info.name = "mobileNr";
break;
case 7:
info.type = Long.class;
info.name = "originalTranId";
break;
case 8:
info.type = PropertyInfo.STRING_CLASS;
info.name = "originalTranType";
break;
case 9:
info.type = PropertyInfo.STRING_CLASS;
info.name = "tranDescription";
break;
case 10:
info.type = PropertyInfo.VECTOR_CLASS;
info.name = "transactionBasket";
break;
case 11:
info.type = PropertyInfo.STRING_CLASS;
info.name = "userRef";
break;
case 12:
info.type = userSessionDetails.class;
info.name = "userSessionDetails";
break;
case 13:
info.type = PropertyInfo.BOOLEAN_CLASS;
info.name = "vatIncluded";
break;
// Out-of-range indexes leave info untouched.
default:
break;
}
}

@Override
public void setProperty(int index, Object value) {
}
}
