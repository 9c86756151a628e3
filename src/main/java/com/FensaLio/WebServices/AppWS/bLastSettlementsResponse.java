/*
 * Decodes a settlements reply from a SoapObject into a nested result element and the response code
 * and description strings. The result element is passed whole to the VectorsettlementE
 * constructor. getProperty and getPropertyInfo share the order result, responseCode, responseDesc
 * over a count of 3. No inner text is held: getInnerText returns null and setInnerText does
 * nothing.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bLastSettlementsResponse implements KvmSerializable {
    
    public VectorsettlementE result;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bLastSettlementsResponse() {
    }
    
    /**
     * Only a child named result is used, rather than gathering records from sibling elements;
     * without that child, result stays null, and a null argument leaves all three fields null.
     */
    public bLastSettlementsResponse(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("result")) {
            // A result element that is not parsed as a SoapObject makes this cast throw
            // ClassCastException.
            SoapObject child = (SoapObject)soapObject.getProperty("result");
            result = new VectorsettlementE(child);
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseCode");
                    responseCode = primitive.toString();
                }
                else if (obj instanceof String){
                    responseCode = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseDesc");
                    responseDesc = primitive.toString();
                }
                else if (obj instanceof String){
                    responseDesc = (String)obj;
                }
            }
        }
    }
    
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return result;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        return null;
    }
    
    public String getInnerText() {
        return null;
    }
    
    public int getPropertyCount() {
        return 3;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                // Described as VECTOR_CLASS, with no type set for the list's items.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "result";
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
    
    public void setProperty(int index, Object value) {
    }
    
    public void setInnerText(String text) {
    }
}
