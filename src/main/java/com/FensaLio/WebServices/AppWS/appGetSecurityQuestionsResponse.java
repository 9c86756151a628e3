/*
 * Turns a SOAP reply into three public fields: a nested "response" object and the "responseCode"
 * and "responseDesc" strings. It also hands those same fields back to ksoap2 through the
 * KvmSerializable index protocol. Only the SoapObject constructor reads a reply. getPropertyCount,
 * getProperty and getPropertyInfo must keep one order: 0 response, 1 responseCode, 2 responseDesc.
 * The serializer walks indexes from 0 up to the count and pairs each value with the name and type
 * given for the same index.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appGetSecurityQuestionsResponse implements KvmSerializable{
    
    public bGetSecurityQuestionsResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appGetSecurityQuestionsResponse(){}
    
    public appGetSecurityQuestionsResponse(SoapObject soapObject)
    {
        // A null reply gives an object whose three fields all stay null instead of throwing.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // The cast needs the "response" child to arrive as a nested SoapObject; a primitive
            // there would throw ClassCastException.
            SoapObject property =(SoapObject) soapObject.getProperty("response");
            
             response= new bGetSecurityQuestionsResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // getClass().equals matches SoapPrimitive exactly, so a subclass skips this branch. A
            // null value, or one of any other type, leaves responseCode null. A primitive whose
            // text is "X" becomes the string "X" through toString.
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
                info.type = bGetSecurityQuestionsResponse.class;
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

    /**
     * Does nothing with the value, so fields change only through the constructor or by direct
     * assignment.
     */
    @Override
    public void setProperty(int index, Object value) {
    }
    
}
