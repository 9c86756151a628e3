/*
 * Holds the reply to an app-version check: priority, versionNumber, responseCode and responseDesc,
 * all kept as strings. The SoapObject constructor copies each one from the parsed reply when it is
 * present. The KvmSerializable methods expose them at indexes 0 to 3 in that same order. No value
 * is parsed or checked, so priority and versionNumber hold whatever text the service sent.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAppVersionResponse implements KvmSerializable {
    public String priority;
    public String versionNumber;
    public String responseCode;
    public String responseDesc;

    public bGetAppVersionResponse() {
    }

    ;

    /**
     * A null argument returns at once with every field null, the same state the no-argument
     * constructor leaves.
     */
    public bGetAppVersionResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("priority")) {
            Object obj = soapObject.getProperty("priority");
            // Every field here is read in two ways: a SoapPrimitive becomes text through toString,
            // and a String is kept. Anything else, including a nested SoapObject, leaves the field
            // null and raises no error.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("priority");
                priority = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                priority = (String) obj;
            }
        }
        if (soapObject.hasProperty("versionNumber")) {
            Object obj = soapObject.getProperty("versionNumber");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("versionNumber");
                versionNumber = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                versionNumber = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseCode");
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseDesc");
                responseDesc = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                responseDesc = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return priority;
            case 1:
                return versionNumber;
            case 2:
                return responseCode;
            case 3:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Four, one per field. Raising it without adding matching cases makes getProperty return
        // null and getPropertyInfo leave info unset for the new index.
        return 4;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        // These indexes must pair with getProperty so that ksoap2 writes each value under its own
        // element name. For example, index 1 names versionNumber, and getProperty(1) returns
        // versionNumber.
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "priority";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "versionNumber";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
