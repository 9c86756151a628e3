/*
 * Holds twelve result fields for an airtime purchase confirmation and fills them from a ksoap2
 * SoapObject. The constructor reads each property by name. It converts SoapPrimitive text with the
 * parse method that matches the field type, or takes a value already of that type, and leaves
 * absent properties at null, 0 or false. getProperty, getPropertyCount and getPropertyInfo expose
 * the same twelve fields through one shared index order. That lets ksoap2 write the object back
 * out as SOAP with the same element names.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimePurchaseConfirmResponse implements KvmSerializable {

public String rechargePin;

public String voucherSerialNr;

public int amountApproved;

/**
 * Read independently of amountApproved. Nothing in this class sets one from the other, so each
 * keeps whatever the SOAP object held, or its default.
 */
public boolean amountApprovedSpecified;

public String authNr;

public String authResponseCode;

public String authResponseDesc;

public String tenderType;

public long tranId;

public String tranType;

public String responseCode;

public String responseDesc;

public bAirtimePurchaseConfirmResponse () {
}

/**
 * A null root returns at once with every field at its default. Each later block is independent, so
 * one absent property does not affect the others. A parse failure, however, throws out of the
 * constructor and leaves the fields after it unread.
 */
public bAirtimePurchaseConfirmResponse (SoapObject root)
{
  if(root == null) {
    return;
  }
  if (root.hasProperty("rechargePin"))
  {
    Object obj = root.getProperty("rechargePin");
    // Only an object whose class is exactly SoapPrimitive takes this branch. Any other non-String
    // value, including null, is skipped and the field stays null.
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("rechargePin");
      rechargePin = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      rechargePin = (String)obj;
    }
  }
  if (root.hasProperty("voucherSerialNr"))
  {
    Object obj = root.getProperty("voucherSerialNr");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("voucherSerialNr");
      voucherSerialNr = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      voucherSerialNr = (String)obj;
    }
  }
  if (root.hasProperty("amountApproved"))
  {
    Object obj = root.getProperty("amountApproved");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("amountApproved");
      // Text like "150" gives 150. Text with a fraction or sign-only text, such as "1.5" or "-",
      // throws NumberFormatException.
      amountApproved = Integer.parseInt(j.toString());
    }
    else if (obj!= null && obj instanceof Number){
      // intValue narrows silently. A Long of 4294967297 (2^32 + 1) becomes 1 because only the low
      // 32 bits are kept.
      amountApproved = ((Number)obj).intValue();
    }
  }
  if (root.hasProperty("amountApprovedSpecified"))
  {
    Object obj = root.getProperty("amountApprovedSpecified");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("amountApprovedSpecified");
      // Only "true", ignoring letter case, gives true. Any other text, including "1", gives false.
      amountApprovedSpecified = Boolean.parseBoolean(j.toString());
    }
    else if (obj!= null && obj instanceof Boolean){
      // A Boolean is unboxed here. A non-null value of any other type falls through both branches
      // and the flag stays false.
      amountApprovedSpecified = (Boolean)obj;
    }
  }
  if (root.hasProperty("authNr"))
  {
    Object obj = root.getProperty("authNr");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("authNr");
      authNr = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      authNr = (String)obj;
    }
  }
  if (root.hasProperty("authResponseCode"))
  {
    Object obj = root.getProperty("authResponseCode");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("authResponseCode");
      authResponseCode = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      authResponseCode = (String)obj;
    }
  }
  if (root.hasProperty("authResponseDesc"))
  {
    Object obj = root.getProperty("authResponseDesc");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("authResponseDesc");
      authResponseDesc = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      authResponseDesc = (String)obj;
    }
  }
  if (root.hasProperty("tenderType"))
  {
    Object obj = root.getProperty("tenderType");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("tenderType");
      tenderType = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      tenderType = (String)obj;
    }
  }
  if (root.hasProperty("tranId"))
  {
    Object obj = root.getProperty("tranId");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("tranId");
      // parseLong accepts an optional sign and decimal digits only. For example, "123" gives 123,
      // while "12a" throws NumberFormatException.
      tranId = Long.parseLong(j.toString());
    }
    else if (obj!= null && obj instanceof Number){
      // longValue on a floating-point Number drops the fraction, so a Double of 12.9 becomes 12.
      tranId = ((Number)obj).longValue();
    }
  }
  if (root.hasProperty("tranType"))
  {
    Object obj = root.getProperty("tranType");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("tranType");
      tranType = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      tranType = (String)obj;
    }
  }
  if (root.hasProperty("responseCode"))
  {
    Object obj = root.getProperty("responseCode");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("responseCode");
      responseCode = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      responseCode = (String)obj;
    }
  }
  if (root.hasProperty("responseDesc"))
  {
    Object obj = root.getProperty("responseDesc");
    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
      SoapPrimitive j =(SoapPrimitive) root.getProperty("responseDesc");
      responseDesc = j.toString();
    }
    else if (obj!= null && obj instanceof String){
      responseDesc = (String)obj;
    }
  }
}
@Override
public Object getProperty(int index) {
// Index order matches getPropertyInfo. Primitive fields are returned boxed, with amountApproved as
// Integer, amountApprovedSpecified as Boolean and tranId as Long.
switch(index){
case 0:
return rechargePin;
case 1:
return voucherSerialNr;
case 2:
return amountApproved;
case 3:
return amountApprovedSpecified;
case 4:
return authNr;
case 5:
return authResponseCode;
case 6:
return authResponseDesc;
case 7:
return tenderType;
case 8:
return tranId;
case 9:
return tranType;
case 10:
return responseCode;
case 11:
return responseDesc;
}
// Any index outside 0 to 11 returns null.
return null;
}

@Override
public int getPropertyCount() {
// Must stay equal to the number of cases in both switch statements, because the serializer asks
// for every index below this count.
return 12;
}

@Override
public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
// Fills the caller's PropertyInfo with the element name and Java type for one index and leaves the
// properties table untouched. The names must match the ones the constructor reads so that a
// written object can be parsed back into the same fields.
switch(index)
{
case 0:
info.type = PropertyInfo.STRING_CLASS;
info.name = "rechargePin";
break;
case 1:
info.type = PropertyInfo.STRING_CLASS;
info.name = "voucherSerialNr";
break;
case 2:
info.type = PropertyInfo.INTEGER_CLASS;
info.name = "amountApproved";
break;
case 3:
info.type = PropertyInfo.BOOLEAN_CLASS;
info.name = "amountApprovedSpecified";
break;
case 4:
info.type = PropertyInfo.STRING_CLASS;
info.name = "authNr";
break;
case 5:
info.type = PropertyInfo.STRING_CLASS;
info.name = "authResponseCode";
break;
case 6:
info.type = PropertyInfo.STRING_CLASS;
info.name = "authResponseDesc";
break;
case 7:
info.type = PropertyInfo.STRING_CLASS;
info.name = "tenderType";
break;
case 8:
info.type = Long.class;
info.name = "tranId";
break;
case 9:
info.type = PropertyInfo.STRING_CLASS;
info.name = "tranType";
break;
case 10:
info.type = PropertyInfo.STRING_CLASS;
info.name = "responseCode";
break;
case 11:
info.type = PropertyInfo.STRING_CLASS;
info.name = "responseDesc";
break;
// An unknown index leaves info unchanged.
default:
break;
}
}

@Override
public void setProperty(int index, Object value) {
}
}
