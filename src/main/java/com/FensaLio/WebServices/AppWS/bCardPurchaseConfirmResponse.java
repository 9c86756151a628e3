/*
 * Holds the twelve values returned in a reply message and exposes them through ksoap2's
 * KvmSerializable contract. The SoapObject constructor copies each named element that is present,
 * converting SoapPrimitive text or an already typed value into the field's Java type. All twelve
 * fields are flat values with no nested objects. getProperty, getPropertyInfo and getPropertyCount
 * share one index order, which here follows the field declaration order, and setProperty stores
 * nothing.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bCardPurchaseConfirmResponse implements KvmSerializable {
    public String rechargePin;
    public String voucherSerialNr;
    /**
     * Held as int: the constructor accepts only integer text, and getPropertyInfo declares the
     * element as Integer.
     */
    public int amountApproved;
    public boolean amountApprovedSpecified;
    public String authNr;
    public String authResponseCode;
    public String authResponseDesc;
    public String tenderType;
    /**
     * Held as a 64-bit long, parsed with Long.parseLong and declared as Long.class at index 8.
     */
    public long tranId;
    public String tranType;
    public String responseCode;
    public String responseDesc;

    /**
     * Leaves every field at its Java default: false, 0 or null.
     */
    public bCardPurchaseConfirmResponse()
    {
    }

    /**
     * Looks elements up by name, so their order in the message does not matter; an absent element,
     * a null value or a value of another type leaves its field at the default.
     */
    public bCardPurchaseConfirmResponse(SoapObject soapObject)
    {
        // A null message gives the same all-default object as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("rechargePin"))
        {
            Object property = soapObject.getProperty("rechargePin");
            // The text comes from the SoapPrimitive's toString only when the value's class is
            // exactly SoapPrimitive; otherwise only a String value is taken, and the later text
            // fields repeat this pattern.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                rechargePin = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                rechargePin = (String)property;
        }
        if (soapObject.hasProperty("voucherSerialNr"))
        {
            Object property = soapObject.getProperty("voucherSerialNr");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                voucherSerialNr = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                voucherSerialNr = (String)property;
        }
        if (soapObject.hasProperty("amountApproved"))
        {
            Object property = soapObject.getProperty("amountApproved");
            // Text that is not a whole number in the int range, such as "9.99", makes
            // Integer.parseInt throw NumberFormatException out of the constructor. A Number value
            // is narrowed with intValue, so a Long of 2147483648 becomes -2147483648.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                amountApproved = Integer.parseInt(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Number)
                amountApproved = ((Number)property).intValue();
        }
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object property = soapObject.getProperty("amountApprovedSpecified");
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "True" sets
            // true and "yes" sets false.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                amountApprovedSpecified = Boolean.parseBoolean(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Boolean)
                amountApprovedSpecified = (Boolean)property;
        }
        if (soapObject.hasProperty("authNr"))
        {
            Object property = soapObject.getProperty("authNr");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                authNr = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                authNr = (String)property;
        }
        if (soapObject.hasProperty("authResponseCode"))
        {
            Object property = soapObject.getProperty("authResponseCode");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                authResponseCode = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                authResponseCode = (String)property;
        }
        if (soapObject.hasProperty("authResponseDesc"))
        {
            Object property = soapObject.getProperty("authResponseDesc");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                authResponseDesc = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                authResponseDesc = (String)property;
        }
        if (soapObject.hasProperty("tenderType"))
        {
            Object property = soapObject.getProperty("tenderType");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                tenderType = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                tenderType = (String)property;
        }
        if (soapObject.hasProperty("tranId"))
        {
            Object property = soapObject.getProperty("tranId");
            // Text outside the long range or with a fraction makes Long.parseLong throw
            // NumberFormatException; a Number value is converted with longValue, so a Double of
            // 7.9 becomes 7.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                tranId = Long.parseLong(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Number)
                tranId = ((Number)property).longValue();
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object property = soapObject.getProperty("tranType");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                tranType = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                tranType = (String)property;
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object property = soapObject.getProperty("responseCode");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                responseCode = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                responseCode = (String)property;
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object property = soapObject.getProperty("responseDesc");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                responseDesc = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                responseDesc = (String)property;
        }
    }

    @Override
    public Object getProperty(int index)
    {
        // Indexes follow declaration order, from rechargePin at 0 to responseDesc at 11; primitive
        // fields return boxed, e.g. tranId 42 as Long 42.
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
        // Indexes outside 0 to 11 return null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must match the twelve cases handled by getProperty and getPropertyInfo, or ksoap2 would
        // skip fields or ask for indexes that return null.
        return 12;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
    {
        // Sets only the name and type on the supplied info, and an unknown index leaves it
        // unchanged. Each name here matches the element name the constructor reads for the same
        // field.
        switch(index){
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
                // Long.class matches the boxed Long that getProperty returns for tranId.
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
        }
    }

    /**
     * Stores nothing for any index, so the SoapObject constructor is the only path from a received
     * message into these fields.
     */
    @Override
    public void setProperty(int index, Object value)
    {
    }
}
