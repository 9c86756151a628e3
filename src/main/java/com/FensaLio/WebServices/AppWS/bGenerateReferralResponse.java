/*
 * Holds the reply to a referral generation request as five public strings read from a ksoap2
 * SoapObject. The constructor fills a field only when its element is present and holds a
 * SoapPrimitive or a String. The KvmSerializable methods then expose the same fields by index 0 to
 * 4 in declaration order, all typed as strings.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGenerateReferralResponse extends Object implements KvmSerializable {

    public String code;

    public String link;

    public String message;

    public String responseCode;

    public String responseDesc;

    public bGenerateReferralResponse() {
    }

    public bGenerateReferralResponse(SoapObject soapObject) {
        // A null source leaves all five fields null.
        if (soapObject == null)
            return;
        // Every block follows one rule. If the element is absent, the field stays null; an exact
        // SoapPrimitive gives its toString text; a String is copied; any other object leaves the
        // field null.
        if (soapObject.hasProperty("code")) {
            java.lang.Object obj = soapObject.getProperty("code");
            // getClass().equals matches SoapPrimitive exactly, unlike the instanceof test in the
            // next branch.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.code = primitive.toString();
            } else if (obj instanceof String) {
                this.code = (String) obj;
            }
        }
        if (soapObject.hasProperty("link")) {
            java.lang.Object obj = soapObject.getProperty("link");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.link = primitive.toString();
            } else if (obj instanceof String) {
                this.link = (String) obj;
            }
        }
        if (soapObject.hasProperty("message")) {
            java.lang.Object obj = soapObject.getProperty("message");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.message = primitive.toString();
            } else if (obj instanceof String) {
                this.message = (String) obj;
            }
        }
        // responseCode and responseDesc are copied as text without any check, so the caller has to
        // judge the outcome.
        if (soapObject.hasProperty("responseCode")) {
            java.lang.Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.responseCode = primitive.toString();
            } else if (obj instanceof String) {
                this.responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            java.lang.Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.responseDesc = primitive.toString();
            } else if (obj instanceof String) {
                this.responseDesc = (String) obj;
            }
        }
    }

    /**
     * The order 0 code, 1 link, 2 message, 3 responseCode, 4 responseDesc must stay in step with
     * getPropertyInfo. For example, getProperty(1) returns link and getPropertyInfo(1) names it
     * link.
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            return this.code;
        }
        if (propertyIndex == 1) {
            return this.link;
        }
        if (propertyIndex == 2) {
            return this.message;
        }
        if (propertyIndex == 3) {
            return this.responseCode;
        }
        if (propertyIndex == 4) {
            return this.responseDesc;
        }
        return null;
    }

    /**
     * Covers indexes 0 to 4, the same range handled in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 5;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "code";
        }
        if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "link";
        }
        if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "message";
        }
        if (propertyIndex == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        if (propertyIndex == 4) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
    }

    /**
     * Values set by index are discarded.
     */
    @Override
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }

}
