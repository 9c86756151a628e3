/*
 * Maps one card type and account type pair, with its three permission flags, between a ksoap2
 * SoapObject and typed fields. The constructor reads each child by name. The KvmSerializable
 * methods expose the same five fields by index, and getProperty, getPropertyInfo and
 * getPropertyCount must keep the same order and count.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Which account types a card type offers and what it allows. Indices 0 to 4 fix the element order.
 */
public class cardTypeAccountE implements KvmSerializable {

    public String cardType;

    public String accountType;

    public boolean refundAllowed;

    public boolean cashbackAllowed;

    public boolean inquiryAllowed;

    public cardTypeAccountE() {
    }

    /**
     * Each flag stays false unless the reply carries it, so a missing refundAllowed element reads
     * as not allowed. A null SoapObject leaves every field at its default.
     */
    public cardTypeAccountE(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("cardType")) {
            Object obj = soapObject.getProperty("cardType");
            // A SoapPrimitive is read through its text, and a plain String is taken as is. Any
            // other type is ignored.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                cardType = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                cardType = (String) obj;
            }
        }
        if (soapObject.hasProperty("accountType")) {
            Object obj = soapObject.getProperty("accountType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                accountType = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                accountType = (String) obj;
            }
        }
        if (soapObject.hasProperty("refundAllowed")) {
            Object obj = soapObject.getProperty("refundAllowed");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Only the text true, in any letter case, gives true, so a reply sending 1 yields
                // false.
                refundAllowed = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                refundAllowed = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("cashbackAllowed")) {
            Object obj = soapObject.getProperty("cashbackAllowed");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                cashbackAllowed = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                cashbackAllowed = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("inquiryAllowed")) {
            Object obj = soapObject.getProperty("inquiryAllowed");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                inquiryAllowed = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                inquiryAllowed = (Boolean) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return cardType;
            case 1:
                return accountType;
            case 2:
                // Boolean fields come back autoboxed as Boolean.
                return refundAllowed;
            case 3:
                return cashbackAllowed;
            case 4:
                return inquiryAllowed;
        }
        // Indices outside 0 to 4 give null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in both switches.
        return 5;
    }

    /**
     * Sets the name and type for the index, leaves info unchanged for any other index and does not
     * use properties.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "cardType";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "accountType";
                break;
            case 2:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "refundAllowed";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "cashbackAllowed";
                break;
            case 4:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "inquiryAllowed";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
