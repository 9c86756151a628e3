/*
 * Holds the reply to an airtime-types lookup as a ksoap2 KvmSerializable. The SoapObject
 * constructor fills the three public fields from a parsed reply. getPropertyCount, getPropertyInfo
 * and getProperty then expose the fields back to ksoap2 by fixed index: 0 for airtimeTypes, 1 for
 * responseCode and 2 for responseDesc. A field whose element is absent from the reply stays null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAirtimeTypesResponse implements KvmSerializable {
    public VectorairtimeTypeE airtimeTypes;
    public String responseCode;
    public String responseDesc;

    public bGetAirtimeTypesResponse() {
    }

    ;

    /**
     * Each field is read only when its element is present, so a null soapObject or a reply that
     * lacks an element leaves that field null instead of failing.
     */
    public bGetAirtimeTypesResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeTypes")) {
            // The cast assumes airtimeTypes arrives as a nested SoapObject; a value of any other
            // type throws ClassCastException here.
            SoapObject obj = (SoapObject) soapObject.getProperty("airtimeTypes");
            airtimeTypes = new VectorairtimeTypeE (obj);
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            // The getClass equality test matches SoapPrimitive exactly, not a subclass. Its
            // toString gives the element text, a plain String is kept as is, and any other type
            // leaves the field null.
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
                return airtimeTypes;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in getProperty and getPropertyInfo, because ksoap2 asks
        // for indexes 0 up to this count minus one.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "airtimeTypes";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2:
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
