/*
 * Reads twelve named properties out of an incoming SOAP message into public fields and exposes the
 * same twelve back to ksoap2 by index for writing. The SoapObject constructor accepts each scalar
 * either as a SoapPrimitive, whose text is parsed, or as an already typed value. It passes the
 * nested basket and session properties whole to their own classes' constructors. When serializing,
 * ksoap2 calls getPropertyCount and then, for each index, getPropertyInfo for the element name and
 * type and getProperty for the value, so these three methods must agree on order and count. Index
 * 0 is wiCode and index 11 is vatIncluded, following field declaration order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Fields left unset stay false, 0 or null, and getProperty returns them as they are, so an unset
 * string or basket reaches ksoap2 as null.
 */
public class aPosPlatformRequest implements KvmSerializable {
    public java.lang.String wiCode;
    /**
     * Text sent for this field must fit in -2147483648 to 2147483647, or parsing fails.
     */
    public int amount;
    public java.lang.String email;
    public long merchantId;
    public java.lang.String mobileNr;
    public long originalTranId;
    public java.lang.String originalTranType;
    public java.lang.String tranDescription;
    public VectortransactionBasketE transactionBasket;
    public java.lang.String userRef;
    public userSessionDetails userSessionDetails;
    public boolean vatIncluded;
    public aPosPlatformRequest()
    {
    }

    /**
     * Missing properties are skipped rather than reset, so each field keeps its default unless the
     * message supplies a value of an accepted kind.
     */
    public aPosPlatformRequest(SoapObject soapObject)
    {
        // A null message leaves every field at its default, as the no-argument constructor does.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("wiCode"))
        {
            java.lang.Object obj = soapObject.getProperty("wiCode");
            // Checking for null before getClass() avoids a NullPointerException. A null value then
            // matches neither branch, and wiCode stays null.
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // toString on a SoapPrimitive yields its text content, which is stored as is with
                // no trimming.
                wiCode = primitive.toString();
            }
            else if (obj instanceof String){
                wiCode = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("amount"))
        {
            java.lang.Object obj = soapObject.getProperty("amount");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // "250" gives 250, while "250.00" throws NumberFormatException out of the
                // constructor.
                amount = java.lang.Integer.parseInt(primitive.toString());
            }
            else if (obj instanceof Number){
                // Any Number is accepted and narrowed by intValue, so a Double of 99.99 is stored
                // as 99.
                amount = ((java.lang.Number) obj).intValue();            }
        }
        if (soapObject.hasProperty("email"))
        {
            java.lang.Object obj = soapObject.getProperty("email");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                email = primitive.toString();
            }
            else if (obj instanceof String){
                email = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("merchantId"))
        {
            java.lang.Object obj = soapObject.getProperty("merchantId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // parseLong applies no range or sign check beyond the long limits, so "-1" is
                // stored as -1.
                merchantId = java.lang.Long.parseLong(primitive.toString());
            }
            else if (obj instanceof Number){
                merchantId = (long)((java.lang.Number) obj).longValue();            }
        }
        if (soapObject.hasProperty("mobileNr"))
        {
            java.lang.Object obj = soapObject.getProperty("mobileNr");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                mobileNr = primitive.toString();
            }
            else if (obj instanceof String){
                mobileNr = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("originalTranId"))
        {
            java.lang.Object obj = soapObject.getProperty("originalTranId");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                originalTranId = java.lang.Long.parseLong(primitive.toString());
            }
            else if (obj instanceof Number){
                originalTranId = (long)((java.lang.Number) obj).longValue();            }
        }
        if (soapObject.hasProperty("originalTranType"))
        {
            java.lang.Object obj = soapObject.getProperty("originalTranType");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                originalTranType = primitive.toString();
            }
            else if (obj instanceof String){
                originalTranType = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("tranDescription"))
        {
            java.lang.Object obj = soapObject.getProperty("tranDescription");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tranDescription = primitive.toString();
            }
            else if (obj instanceof String){
                tranDescription = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("transactionBasket"))
        {
            // The cast to SoapObject happens first, so a primitive value under this name raises
            // ClassCastException. The constructor of VectortransactionBasketE receives the child
            // unchanged.
            java.lang.Object child = (SoapObject)soapObject.getProperty("transactionBasket");
            transactionBasket = new VectortransactionBasketE((SoapObject)child);
        }
        if (soapObject.hasProperty("userRef"))
        {
            java.lang.Object obj = soapObject.getProperty("userRef");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                userRef = primitive.toString();
            }
            else if (obj instanceof String){
                userRef = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            java.lang.Object child = (SoapObject)soapObject.getProperty("userSessionDetails");
            // The session property must likewise be a SoapObject or null for the cast to succeed.
            userSessionDetails = new userSessionDetails((SoapObject)child);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            java.lang.Object obj = soapObject.getProperty("vatIncluded");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // "True" maps to true and "false" or "0" to false; parseBoolean never throws.
                vatIncluded = java.lang.Boolean.parseBoolean(primitive.toString());
            }
            else if (obj instanceof Boolean){
                vatIncluded = (Boolean)obj;            }
        }
    }

    /**
     * Maps an index to its field, with primitives boxed to Integer, Long or Boolean. The index
     * must follow the same order as the cases in getPropertyInfo.
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {

        // Indexes outside 0 to 11 fall through to return null.
        java.lang.Object result = null;
        switch (propertyIndex) {
            case 0:
                result = wiCode;
                break;
            case 1:
                result = amount;
                break;
            case 2:
                result = email;
                break;
            case 3:
                result = merchantId;
                break;
            case 4:
                result = mobileNr;
                break;
            case 5:
                result = originalTranId;
                break;
            case 6:
                result = originalTranType;
                break;
            case 7:
                result = tranDescription;
                break;
            case 8:
                result = transactionBasket;
                break;
            case 9:
                result = userRef;
                break;
            case 10:
                result = userSessionDetails;
                break;
            case 11:
                result = vatIncluded;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        // Must stay equal to the number of cases in getProperty and getPropertyInfo, because
        // ksoap2 walks indexes from 0 up to this value minus one.
        return 12;
    }

    /**
     * Sets the name and type ksoap2 writes for an index and does not use the Hashtable argument.
     * Each name must match the string the SoapObject constructor looks up.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo propertyInfo) {
        switch (propertyIndex){
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "wiCode";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "amount";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "email";
                break;
            case 3:
                propertyInfo.type = java.lang.Long.class;
                propertyInfo.name = "merchantId";
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "mobileNr";
                break;
            case 5:
                // The two long fields use java.lang.Long as their type, consistent with the boxed
                // Long values from getProperty.
                propertyInfo.type = java.lang.Long.class;
                propertyInfo.name = "originalTranId";
                break;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "originalTranType";
                break;
            case 7:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "tranDescription";
                break;
            case 8:
                propertyInfo.type = PropertyInfo.VECTOR_CLASS;
                propertyInfo.name = "transactionBasket";
                break;
            case 9:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "userRef";
                break;
            case 10:
                // userSessionDetails.class is a class literal, so it names the type even though a
                // field shares that name.
                propertyInfo.type = userSessionDetails.class;
                propertyInfo.name = "userSessionDetails";
                break;
            case 11:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "vatIncluded";
                break;
            // Indexes with no case leave propertyInfo as it was passed in.
            default:break;
        }
    }

    @Override
    public void setProperty(int arg0, java.lang.Object arg1) {
    }

}
