/*
 * Handles a transaction request whose first two properties, encryptedTrxData and signature, are
 * plain strings held alongside eleven other fields, and converts it to and from ksoap2 messages.
 * The SoapObject constructor copies each property it finds, parsing SoapPrimitive text or taking
 * an already typed value, and leaves absent ones at false, 0 or null. Nothing here decrypts or
 * verifies those two strings or derives them from the other fields; they are copied as received.
 * For sending, getPropertyCount, getPropertyInfo and getProperty together describe thirteen
 * elements by index, with encryptedTrxData at 0 and vatIncluded at 12.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Each public field matches one SOAP element of the same name, and its ksoap2 index is its
 * position in this declaration list, counting from 0.
 */
public class aSecureTranRequest implements KvmSerializable {
    /**
     * Stored as the exact text found in the message; this class does not decode it.
     */
    public java.lang.String encryptedTrxData;
    public java.lang.String signature;
    /**
     * An int, so values outside -2147483648 to 2147483647 either fail to parse or wrap when
     * narrowed.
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
    public aSecureTranRequest()
    {
    }

    /**
     * Fills only the fields whose names appear in the message; any other field keeps false, 0 or
     * null.
     */
    public aSecureTranRequest(SoapObject soapObject)
    {
        // With no message, every field stays at its default.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("encryptedTrxData"))
        {
            java.lang.Object obj = soapObject.getProperty("encryptedTrxData");
            // The exact class comparison means only a plain SoapPrimitive has its text read; a
            // null value matches neither branch.
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // SoapPrimitive.toString returns the element's text content, which is kept
                // unmodified.
                encryptedTrxData = primitive.toString();
            }
            else if (obj instanceof String){
                encryptedTrxData = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("signature"))
        {
            java.lang.Object obj = soapObject.getProperty("signature");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                signature = primitive.toString();
            }
            else if (obj instanceof String){
                signature = (java.lang.String)obj;            }
        }
        if (soapObject.hasProperty("amount"))
        {
            java.lang.Object obj = soapObject.getProperty("amount");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // "1999" becomes 1999; text with a decimal point or outside the int range throws
                // NumberFormatException, which ends construction.
                amount = java.lang.Integer.parseInt(primitive.toString());
            }
            else if (obj instanceof Number){
                // Narrowing example: a Long of 4294967297 becomes 1 through intValue.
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
                // Non-numeric text throws NumberFormatException, and the full 64-bit range is
                // accepted.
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
            // The value must be a SoapObject or null, or the cast throws ClassCastException. The
            // child is passed unchanged to VectortransactionBasketE.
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
            // Same cast rule as the basket; the child goes unchanged to the userSessionDetails
            // constructor.
            userSessionDetails = new userSessionDetails((SoapObject)child);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            java.lang.Object obj = soapObject.getProperty("vatIncluded");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Only the text "true", in any letter case, gives true; any other text gives false
                // without an error.
                vatIncluded = java.lang.Boolean.parseBoolean(primitive.toString());
            }
            else if (obj instanceof Boolean){
                vatIncluded = (Boolean)obj;            }
        }
    }

    /**
     * Returns the field at an index, boxing amount to Integer, the ids to Long and vatIncluded to
     * Boolean. ksoap2 pairs it with getPropertyInfo for the same index.
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {

        // An index outside 0 to 12 returns null.
        java.lang.Object result = null;
        switch (propertyIndex) {
            case 0:
                result = encryptedTrxData;
                break;
            case 1:
                result = signature;
                break;
            case 2:
                result = amount;
                break;
            case 3:
                result = email;
                break;
            case 4:
                result = merchantId;
                break;
            case 5:
                result = mobileNr;
                break;
            case 6:
                result = originalTranId;
                break;
            case 7:
                result = originalTranType;
                break;
            case 8:
                result = tranDescription;
                break;
            case 9:
                result = transactionBasket;
                break;
            case 10:
                result = userRef;
                break;
            case 11:
                result = userSessionDetails;
                break;
            case 12:
                result = vatIncluded;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        // Equals the thirteen cases in each index switch; adding a field means updating this
        // value, both switches and the constructor together.
        return 13;
    }

    /**
     * Supplies the element name and type for an index and ignores the Hashtable argument. Each
     * name must match the string used in the SoapObject constructor for the value to be read back.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo propertyInfo) {
        switch (propertyIndex){
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "encryptedTrxData";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "signature";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "amount";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "email";
                break;
            case 4:
                // Typed as java.lang.Long to match the boxed value returned by getProperty for
                // this index.
                propertyInfo.type = java.lang.Long.class;
                propertyInfo.name = "merchantId";
                break;
            case 5:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "mobileNr";
                break;
            case 6:
                propertyInfo.type = java.lang.Long.class;
                propertyInfo.name = "originalTranId";
                break;
            case 7:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "originalTranType";
                break;
            case 8:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "tranDescription";
                break;
            case 9:
                // One of two entries, with userSessionDetails, whose value is an object rather
                // than text, a number or a boolean.
                propertyInfo.type = PropertyInfo.VECTOR_CLASS;
                propertyInfo.name = "transactionBasket";
                break;
            case 10:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "userRef";
                break;
            case 11:
                // A class literal: userSessionDetails names the type here, not the field.
                propertyInfo.type = userSessionDetails.class;
                propertyInfo.name = "userSessionDetails";
                break;
            case 12:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "vatIncluded";
                break;
            // An unmatched index leaves propertyInfo untouched.
            default:break;
        }
    }

    @Override
    public void setProperty(int arg0, java.lang.Object arg1) {
    }

}
