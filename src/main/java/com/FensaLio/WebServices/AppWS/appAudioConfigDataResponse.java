/*
 * Rebuilds a parsed ksoap2 reply as a nested response object plus responseCode and responseDesc
 * strings, and exposes the same three values as indexed properties for serialization. Data arrives
 * only through the SoapObject constructor, since setProperty and setInnerText do nothing. Index
 * order 0 response, 1 responseCode, 2 responseDesc is shared by getProperty and getPropertyInfo
 * and must stay aligned with getPropertyCount.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appAudioConfigDataResponse implements KvmSerializable {
    public bAudioConfigDataResponse response;
    public String responseCode;
    public String responseDesc;
    public appAudioConfigDataResponse () { /* Default */ }
    public appAudioConfigDataResponse (SoapObject soapObject)
    {
        // A null reply returns at once and keeps every field null.
        if (soapObject == null)
            return;
        // The response child must be a SoapObject, or the cast throws ClassCastException.
        if (soapObject.hasProperty("response"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("response");
            response = new bAudioConfigDataResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object  property=  soapObject.getProperty("responseCode");
            // An exact SoapPrimitive gives its text through toString, and a String is taken
            // directly; anything else, including null or a nested SoapObject, leaves responseCode
            // null.
            if(property!=null && property.getClass().equals(SoapPrimitive.class)){
                responseCode = ((SoapPrimitive)property).toString();
            }
            else if(property!=null && property instanceof String){
                responseCode= (String) property;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object  property=  soapObject.getProperty("responseDesc");
            // Follows the same rule as responseCode: a SoapPrimitive or String becomes the text,
            // and any other value leaves responseDesc null.
            if(property!=null && property.getClass().equals(SoapPrimitive.class)){
                responseDesc = ((SoapPrimitive)property).toString();
            }
            else if(property!=null && property instanceof String){
                responseDesc= (String) property;
            }
        }
    }
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return response;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        // Indices other than 0, 1 or 2 return null.
        return null;
    }
    @Override
    public int getPropertyCount() {
        return 3;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bAudioConfigDataResponse.class;
                info.name = "response";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            default:
                break;
        }
    }
    /**
     * Returns null in every case, so no inner text is reported beside the three child elements.
     */
    public String getInnerText() {
        return null;
    }
    @Override
    public void setProperty(int index, Object value) {
    }
    public void setInnerText(String innerText)
    {
    }
}
