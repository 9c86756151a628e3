/*
 * Holds the eighteen values of one request message and exposes them to ksoap2 through the
 * KvmSerializable contract. The SoapObject constructor copies each named element that is present.
 * It turns SoapPrimitive text or an already typed value into the field's Java type, and wraps the
 * two complex children in their own classes. When the object is sent, ksoap2 walks indexes 0 to
 * getPropertyCount()-1, taking each element's name and type from getPropertyInfo and its value
 * from getProperty, so those three methods must agree on one index order. setProperty stores
 * nothing, so fields are filled only by that constructor or by direct assignment.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Callers read and write the public fields directly; the KvmSerializable methods below only expose
 * them to ksoap2 by index.
 */
public class bCardPurchaseConfirmRequest implements KvmSerializable {
    public boolean reverse;
    public boolean reverseSpecified;
    public String deviceInfo;
    public String encryptedTrxData;
    public String encryptedTrxDataInfo;
    public String plainTrxData;
    public String signature;
    /**
     * Whole number with no fraction part: the constructor accepts only integer text, and
     * getPropertyInfo declares it as an Integer element.
     */
    public int amount;
    public String email;
    /**
     * Held as a 64-bit long; it is parsed with Long.parseLong and declared as Long.class, matching
     * the boxed Long that getProperty returns at index 9.
     */
    public long merchantId;
    public String mobileNr;
    public long originalTranId;
    public String originalTranType;
    public String tranDescription;
    /**
     * Built from a SoapObject child by the constructor and declared with the vector type at index
     * 14; it stays null when the element is absent.
     */
    public  VectortransactionBasketE transactionBasket;
    public String userRef;
    /**
     * The field shares its name with its type, but Java reads the name after new and before .class
     * as the type, so the constructor and getPropertyInfo refer to the class, not to this field.
     */
    public  userSessionDetails userSessionDetails;
    public boolean vatIncluded;

    /**
     * Leaves every field at its Java default (false, 0 or null), for callers that fill the fields
     * directly before sending.
     */
    public bCardPurchaseConfirmRequest()
    {
    }

    /**
     * Reads elements by name, not by position, so their order in the message does not matter; a
     * missing element leaves its field at the Java default.
     */
    public bCardPurchaseConfirmRequest(SoapObject soapObject)
    {
        // A null message yields the same all-default object as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("reverse"))
        {
            Object property = soapObject.getProperty("reverse");
            // The first branch needs the value's class to be exactly SoapPrimitive.
            // Boolean.parseBoolean gives true only for the text "true" in any letter case, so
            // "TRUE" sets true and "yes" sets false. A null value, or a value of any other type,
            // leaves the field unchanged.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                reverse = Boolean.parseBoolean(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Boolean)
                reverse = (Boolean)property;
        }
        if (soapObject.hasProperty("deviceInfo"))
        {
            Object property = soapObject.getProperty("deviceInfo");
            // For text fields the SoapPrimitive's toString supplies the element text, and a plain
            // String value is assigned directly; the remaining text fields follow this same
            // pattern.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                deviceInfo = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                deviceInfo = (String)property;
        }
        if (soapObject.hasProperty("reverseSpecified"))
        {
            Object property = soapObject.getProperty("reverseSpecified");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                reverseSpecified = Boolean.parseBoolean(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Boolean)
                reverseSpecified = (Boolean)property;
        }
        if (soapObject.hasProperty("encryptedTrxData"))
        {
            Object property = soapObject.getProperty("encryptedTrxData");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                encryptedTrxData = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                encryptedTrxData = (String)property;
        }
        if (soapObject.hasProperty("encryptedTrxDataInfo"))
        {
            Object property = soapObject.getProperty("encryptedTrxDataInfo");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                encryptedTrxDataInfo = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                encryptedTrxDataInfo = (String)property;
        }
        if (soapObject.hasProperty("signature"))
        {
            Object property = soapObject.getProperty("signature");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                signature = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                signature = (String)property;
        }
        if (soapObject.hasProperty("plainTrxData"))
        {
            Object property = soapObject.getProperty("plainTrxData");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                plainTrxData = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                plainTrxData = (String)property;
        }
        if (soapObject.hasProperty("amount"))
        {
            Object property = soapObject.getProperty("amount");
            // Integer.parseInt throws NumberFormatException for text such as "12.50" or
            // "3000000000" (beyond the int range), and the exception leaves the constructor. A
            // Number value is narrowed with intValue instead, so a Long of 3000000000 becomes
            // -1294967296.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                amount = Integer.parseInt(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Number)
                amount = ((Number)property).intValue();
        }
        if (soapObject.hasProperty("email"))
        {
            Object property = soapObject.getProperty("email");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                email = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                email = (String)property;
        }
        if (soapObject.hasProperty("merchantId"))
        {
            Object property = soapObject.getProperty("merchantId");
            // Same two paths as amount but with long: the text must be a whole number within the
            // long range, or Long.parseLong throws NumberFormatException; a Number value is
            // converted with longValue.
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                merchantId = Long.parseLong(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Number)
                merchantId = ((Number)property).longValue();
        }
        if (soapObject.hasProperty("mobileNr"))
        {
            Object property = soapObject.getProperty("mobileNr");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                mobileNr = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                mobileNr = (String)property;
        }
        if (soapObject.hasProperty("originalTranId"))
        {
            Object property = soapObject.getProperty("originalTranId");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                originalTranId = Long.parseLong(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Number)
                originalTranId = ((Number)property).longValue();
        }
        if (soapObject.hasProperty("originalTranType"))
        {
            Object property = soapObject.getProperty("originalTranType");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                originalTranType = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                originalTranType = (String)property;
        }
        if (soapObject.hasProperty("tranDescription"))
        {
            Object property = soapObject.getProperty("tranDescription");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                tranDescription = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                tranDescription = (String)property;
        }
        if (soapObject.hasProperty("transactionBasket"))
        {
            // The element must arrive as a SoapObject; a SoapPrimitive here makes the cast throw
            // ClassCastException. A null value passes the cast and is handed as is to the
            // VectortransactionBasketE constructor.
            SoapObject property = (SoapObject)soapObject.getProperty("transactionBasket");
            transactionBasket = new VectortransactionBasketE(property);
        }
        if (soapObject.hasProperty("userRef"))
        {
            Object property = soapObject.getProperty("userRef");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                userRef = ((SoapPrimitive)property).toString();
            else if (property != null && property instanceof String)
                userRef = (String)property;
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // Same cast rule as transactionBasket: a value that is not a SoapObject throws
            // ClassCastException before the nested object is built.
            SoapObject property = (SoapObject)soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(property);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            Object property = soapObject.getProperty("vatIncluded");
            if (property!= null &&  property.getClass().equals(SoapPrimitive.class))
                vatIncluded = Boolean.parseBoolean(((SoapPrimitive)property).toString());
            else if (property != null && property instanceof Boolean)
                vatIncluded = (Boolean)property;
        }
    }

    @Override
    public Object getProperty(int index)
    {
        // Index order here is reverse, deviceInfo, reverseSpecified, which differs from the field
        // declaration order, and getPropertyInfo must name the same field at each index. Primitive
        // fields come back boxed, e.g. amount 500 as Integer 500.
        switch(index){
            case 0:
                return reverse;
            case 1:
                return deviceInfo;
            case 2:
                return reverseSpecified;
            case 3:
                return encryptedTrxData;
            case 4:
                return encryptedTrxDataInfo;
            case 5:
                return signature;
            case 6:
                return plainTrxData;
            case 7:
                return amount;
            case 8:
                return email;
            case 9:
                return merchantId;
            case 10:
                return mobileNr;
            case 11:
                return originalTranId;
            case 12:
                return originalTranType;
            case 13:
                return tranDescription;
            case 14:
                return transactionBasket;
            case 15:
                return userRef;
            case 16:
                return userSessionDetails;
            case 17:
                return vatIncluded;
        }
        // Any index outside 0 to 17 returns null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases in getProperty and getPropertyInfo; a larger count would
        // make ksoap2 ask for indexes that return null and leave info unset.
        return 18;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
    {
        // Fills only the name and type of the supplied info; an index outside 0 to 17 leaves info
        // as it was passed in.
        switch(index){
            case 0:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "reverse";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "deviceInfo";
                break;
            case 2:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "reverseSpecified";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "encryptedTrxData";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "encryptedTrxDataInfo";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "signature";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "plainTrxData";
                break;
            case 7:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amount";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 9:
                info.type = Long.class;
                info.name = "merchantId";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "mobileNr";
                break;
            case 11:
                info.type = Long.class;
                info.name = "originalTranId";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "originalTranType";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDescription";
                break;
            case 14:
                // Declared with the vector type, matching the VectortransactionBasketE value
                // returned at index 14.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "transactionBasket";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "userRef";
                break;
            case 16:
                // Uses the nested class as the element type, matching the userSessionDetails
                // object that getProperty returns at index 16.
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            case 17:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "vatIncluded";
                break;
        }
    }

    /**
     * Stores nothing for any index; incoming values reach the fields only through the SoapObject
     * constructor or direct assignment.
     */
    @Override
    public void setProperty(int index, Object value)
    {
    }
}
