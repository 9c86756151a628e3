/*
 * Holds a purchase request as a ksoap2 KvmSerializable, so the SOAP serializer can write it as
 * thirteen named child elements and a received SoapObject can be read back into it. The SoapObject
 * constructor copies each property that is present. It turns primitive text into the field's Java
 * type and builds the two nested objects from their own SoapObjects. When writing, the serializer
 * asks getPropertyCount, then calls getPropertyInfo and getProperty for each index 0 to 12. The
 * index tables in those two methods must therefore stay in step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimeWiCodePurchaseRequest implements KvmSerializable
{
    /**
     * getProperty reads these public fields directly, so a caller fills the request by assigning
     * them. Fields left unset keep null, 0 or false, and those values are what the serializer
     * receives.
     */
    public String airtimeDenominationId;
    public String wiCode;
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

    /**
     * Leaves every field at its default; callers then assign the public fields before sending.
     */
    public bAirtimeWiCodePurchaseRequest()
    {
    }

    public bAirtimeWiCodePurchaseRequest(SoapObject soapObject)
    {
        // A null source gives the same all-default object as the no-argument constructor.
        if (soapObject == null)
            return;
        // Every scalar property follows one pattern. An absent or null value keeps the default, a
        // SoapPrimitive is converted from its text, and an already typed Java value is used as it
        // is. Any other value type is ignored without error.
        if (soapObject.hasProperty("airtimeDenominationId"))
        {
            Object obj = soapObject.getProperty("airtimeDenominationId");
            // The exact-class test means a subclass of SoapPrimitive falls through to the
            // instanceof branch and, not being a String, is skipped.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                airtimeDenominationId = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               airtimeDenominationId = (String) obj;
            }
        }
        if (soapObject.hasProperty("wiCode"))
        {
            Object obj = soapObject.getProperty("wiCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                wiCode = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               wiCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("amount"))
        {
            Object obj = soapObject.getProperty("amount");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                // Integer.parseInt throws NumberFormatException on text that is not a whole number
                // in int range, for example "12.5", "" or "3000000000", and that aborts the whole
                // constructor. "42" gives 42.
                amount = Integer.parseInt(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Number){
               // A non-primitive Number is narrowed with intValue, so a Long of 3000000000 would
               // become -1294967296.
               amount = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("email"))
        {
            Object obj = soapObject.getProperty("email");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                email = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               email = (String) obj;
            }
        }
        if (soapObject.hasProperty("merchantId"))
        {
            Object obj = soapObject.getProperty("merchantId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                // Long.parseLong likewise throws on non-integer text. The Number branch below
                // widens an Integer without loss.
                merchantId = Long.parseLong(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Number){
               merchantId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("mobileNr"))
        {
            Object obj = soapObject.getProperty("mobileNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                mobileNr = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               mobileNr = (String) obj;
            }
        }
        if (soapObject.hasProperty("originalTranId"))
        {
            Object obj = soapObject.getProperty("originalTranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                originalTranId = Long.parseLong(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Number){
               originalTranId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("originalTranType"))
        {
            Object obj = soapObject.getProperty("originalTranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                originalTranType = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               originalTranType = (String) obj;
            }
        }
        if (soapObject.hasProperty("tranDescription"))
        {
            Object obj = soapObject.getProperty("tranDescription");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                tranDescription = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               tranDescription = (String) obj;
            }
        }
        if (soapObject.hasProperty("transactionBasket"))
        {
            // The value must be a SoapObject: a SoapPrimitive here throws ClassCastException, and
            // a null value is passed on to the VectortransactionBasketE constructor.
            SoapObject nested = (SoapObject) soapObject.getProperty("transactionBasket");
            transactionBasket = new VectortransactionBasketE(nested);
        }
        if (soapObject.hasProperty("userRef"))
        {
            Object obj = soapObject.getProperty("userRef");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                userRef = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               userRef = (String) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            SoapObject nested = (SoapObject) soapObject.getProperty("userSessionDetails");
            // Same cast rule as transactionBasket; the nested object is built from its own
            // SoapObject.
            userSessionDetails = new userSessionDetails(nested);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            Object obj = soapObject.getProperty("vatIncluded");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                // Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes"
                // or empty text give false without an exception.
                vatIncluded = Boolean.parseBoolean(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Boolean){
               vatIncluded = (Boolean) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index)
    {
        // Index order is the element order when written and must match getPropertyInfo. Primitives
        // come back boxed, for example amount 42 as Integer 42 and merchantId as a Long.
        switch(index){
        case 0:
            return airtimeDenominationId;
        case 1:
            return wiCode;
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
        // Indexes outside 0 to 12 give null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases in getProperty and getPropertyInfo. A larger count would
        // make the serializer ask for indexes that return null and get no name.
        return 13;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) 
    {
        switch(index){
        case 0:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "airtimeDenominationId";
            break;
        }
        case 1:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "wiCode";
            break;
        }
        case 2:
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "amount";
            break;
        }
        case 3:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "email";
            break;
        }
        case 4:
        {
            info.type = Long.class;
            info.name = "merchantId";
            break;
        }
        case 5:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "mobileNr";
            break;
        }
        case 6:
        {
            info.type = Long.class;
            info.name = "originalTranId";
            break;
        }
        case 7:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "originalTranType";
            break;
        }
        case 8:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "tranDescription";
            break;
        }
        case 9:
        {
            // Declared with VECTOR_CLASS as its type, which the serializer uses when writing the
            // transactionBasket value.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "transactionBasket";
            break;
        }
        case 10:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "userRef";
            break;
        }
        case 11:
        {
            // The type is the nested class the constructor builds for this property, so reading
            // and writing agree on it.
            info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
            info.name = "userSessionDetails";
            break;
        }
        case 12:
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "vatIncluded";
            break;
        }
        // Unknown indexes leave info untouched, so its name and type stay as the caller passed
        // them.
        default:
            break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
    }
}
