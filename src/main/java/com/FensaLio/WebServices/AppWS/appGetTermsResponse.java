/*
 * Reads a SOAP reply into a nested "response" object plus "responseCode" and "responseDesc"
 * strings, and exposes the three to ksoap2 through KvmSerializable. The parsing constructor fills
 * the fields. The three index methods share the order 0 response, 1 responseCode, 2 responseDesc,
 * and the count of 3 bounds the indexes the serializer asks for. Adding a field means updating all
 * three methods together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appGetTermsResponse implements KvmSerializable{
    
    public bGetTermsResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appGetTermsResponse(){}
    
    public appGetTermsResponse(SoapObject soapObject)
    {
        // With no reply, the object stays empty rather than failing.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // Needs a nested SoapObject here; a primitive value would throw ClassCastException on
            // the cast.
            SoapObject property =(SoapObject) soapObject.getProperty("response");
            
             response= new bGetTermsResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // Only an exact SoapPrimitive or a String is accepted. A null value, or one of any
            // other type, leaves responseCode null even though the element is present.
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
            // Same rule as for responseCode: an exact SoapPrimitive is read through toString, a
            // String is taken as is, and anything else leaves the field null.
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
        // Indexes past 2, or negative ones, return null.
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
                info.type = bGetTermsResponse.class;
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
    
}
