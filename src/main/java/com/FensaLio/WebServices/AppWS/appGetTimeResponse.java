/*
 * Maps a SOAP reply onto a nested "response" object and two status strings, "responseCode" and
 * "responseDesc", and exposes them to ksoap2 through KvmSerializable. The constructor taking a
 * SoapObject does all the reading. getProperty and getPropertyInfo must list the fields in the
 * same order, 0 response, 1 responseCode, 2 responseDesc, within the count of 3 that
 * getPropertyCount reports. The inner-text pair holds no state.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appGetTimeResponse implements KvmSerializable{
    
    public bGetTimeResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appGetTimeResponse(){}
    
    public appGetTimeResponse(SoapObject soapObject)
    {
        // A null reply yields an empty object instead of an exception.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // The "response" child must be a SoapObject for this cast; a primitive would throw
            // ClassCastException.
            SoapObject property =(SoapObject) soapObject.getProperty("response");
            
             response= new bGetTimeResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // The exact class test means only a plain SoapPrimitive is read through toString. A
            // String is used as is, and any other value, including null, leaves responseCode null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            // responseDesc follows the same rule: a primitive's text or a String is kept, and
            // anything else leaves the field null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseDesc = (String)obj;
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
        // Any index outside 0 to 2 returns null.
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
                info.type = bGetTimeResponse.class;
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
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

    /**
     * Always returns null, and setInnerText below discards its argument, so no text content is
     * kept.
     */
    public String getInnerText() {
        return null;
    }
    
    public void setInnerText(java.lang.String s)
    {}
}
