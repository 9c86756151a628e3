/*
 * Reads fourteen named properties from an incoming SOAP message into public fields, and exposes
 * the same fourteen back to ksoap2 by index for writing, through the KvmSerializable contract. The
 * SoapObject constructor accepts each scalar either as a SoapPrimitive, whose text it parses, or
 * as an already typed Java value. It passes the two nested properties whole to the
 * VectortransactionBasketE and userSessionDetails constructors. When serializing, ksoap2 calls
 * getPropertyCount and then getPropertyInfo and getProperty with the same index, so the name and
 * type for index n and the value for index n must describe the same field. The no-argument
 * constructor sets nothing, so a request built for sending starts at false, 0 and null until its
 * public fields are assigned.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class aPosPlatformConfirmRequest implements KvmSerializable {
    /**
     * Declaration order matches the index order used by getProperty and getPropertyInfo, from
     * reverse at 0 to vatIncluded at 13, and that index order is the order in which ksoap2 writes
     * the elements.
     */
    public boolean reverse;
    public boolean reverseSpecified;
    public java.lang.String wiCode;
    /**
     * Held as an int, so a value above 2147483647 cannot be stored; the constructor's parsing step
     * shows what happens then.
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
    public aPosPlatformConfirmRequest()
    {
    }

    /**
     * Copies each property present in the message into its field. A property that is absent, null,
     * or of neither accepted kind leaves its field at false, 0 or null.
     */
    public aPosPlatformConfirmRequest(SoapObject soapObject)
    {
        // A null message yields the same empty request as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("reverse"))
        {
            java.lang.Object obj = soapObject.getProperty("reverse");
            // The null test must come first because getClass() on null would throw.
            // getClass().equals matches SoapPrimitive exactly, so a subclass of it falls to the
            // instanceof branch and, not being a Boolean, is ignored.
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // parseBoolean is true only for the text "true" in any letter case, so "TRUE"
                // gives true while "1" or "yes" give false rather than an error.
                reverse = java.lang.Boolean.parseBoolean(primitive.toString());
            }
            else if (obj instanceof Boolean){
                // Covers a property already decoded to a Boolean; the cast unboxes it into the
                // primitive field.
                reverse = (Boolean)obj;            }
        }
        if (soapObject.hasProperty("reverseSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("reverseSpecified");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                reverseSpecified = java.lang.Boolean.parseBoolean(primitive.toString());
            }
            else if (obj instanceof Boolean){
                reverseSpecified = (Boolean)obj;            }
        }
        if (soapObject.hasProperty("wiCode"))
        {
            java.lang.Object obj = soapObject.getProperty("wiCode");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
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
                // parseInt throws NumberFormatException, which escapes the constructor, on text
                // that is not a decimal int such as "12.50" or "3000000000"; "1500" simply gives
                // 1500.
                amount = java.lang.Integer.parseInt(primitive.toString());
            }
            else if (obj instanceof Number){
                // intValue narrows without a check, so a Long of 3000000000 becomes -1294967296
                // and a Double of 12.9 becomes 12.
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
                // parseLong covers the full 64-bit range, so "3000000000" parses here although it
                // would fail for amount; non-numeric text still throws NumberFormatException.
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
            // The value is cast to SoapObject before any check, so a property present as a
            // SoapPrimitive makes the constructor throw ClassCastException. The child SoapObject
            // goes unchanged to the VectortransactionBasketE constructor.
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
                // Same pattern for the session block: the property must be a SoapObject, or null,
                // for the cast to succeed.
                userSessionDetails = new userSessionDetails((SoapObject)child);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            java.lang.Object obj = soapObject.getProperty("vatIncluded");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                vatIncluded = java.lang.Boolean.parseBoolean(primitive.toString());
            }
            else if (obj instanceof Boolean){
                vatIncluded = (Boolean)obj;            }
        }
    }

    /**
     * Returns the field at an index, boxing primitives, so amount comes back as an Integer and
     * merchantId as a Long. ksoap2 pairs the result with getPropertyInfo for the same index.
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {

        // Any index outside 0 to 13 matches no case and returns null.
        java.lang.Object result = null;
        switch (propertyIndex) {
            case 0:
                result = reverse;
                break;
            case 1:
                result = reverseSpecified;
                break;
            case 2:
                result = wiCode;
                break;
            case 3:
                result = amount;
                break;
            case 4:
                result = email;
                break;
            case 5:
                result = merchantId;
                break;
            case 6:
                result = mobileNr;
                break;
            case 7:
                result = originalTranId;
                break;
            case 8:
                result = originalTranType;
                break;
            case 9:
                result = tranDescription;
                break;
            case 10:
                result = transactionBasket;
                break;
            case 11:
                result = userRef;
                break;
            case 12:
                result = userSessionDetails;
                break;
            case 13:
                result = vatIncluded;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in getProperty and getPropertyInfo. Raising it alone
        // would make ksoap2 request an index that returns null and leaves PropertyInfo as passed
        // in.
        return 14;
    }

    /**
     * Sets the element name and Java type for an index and does not read the Hashtable argument.
     * The names are the same strings the SoapObject constructor looks up, so renaming one side
     * alone breaks reading back what was written.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo propertyInfo) {
        switch (propertyIndex){
            case 0:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "reverse";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "reverseSpecified";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "wiCode";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "amount";
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "email";
                break;
            case 5:
                // Both long fields are typed as java.lang.Long, matching the Long that getProperty
                // boxes them into.
                propertyInfo.type = java.lang.Long.class;
                propertyInfo.name = "merchantId";
                break;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "mobileNr";
                break;
            case 7:
                propertyInfo.type = java.lang.Long.class;
                propertyInfo.name = "originalTranId";
                break;
            case 8:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "originalTranType";
                break;
            case 9:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "tranDescription";
                break;
            case 10:
                // transactionBasket and userSessionDetails are the only entries whose values are
                // objects rather than text, numbers or booleans.
                propertyInfo.type = PropertyInfo.VECTOR_CLASS;
                propertyInfo.name = "transactionBasket";
                break;
            case 11:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "userRef";
                break;
            case 12:
                // The .class suffix makes userSessionDetails here name the class, not the field of
                // the same name.
                propertyInfo.type = userSessionDetails.class;
                propertyInfo.name = "userSessionDetails";
                break;
            case 13:
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                propertyInfo.name = "vatIncluded";
                break;
            // An unknown index leaves propertyInfo unchanged.
            default:break;
        }
    }

    @Override
    public void setProperty(int arg0, java.lang.Object arg1) {
    }

}
