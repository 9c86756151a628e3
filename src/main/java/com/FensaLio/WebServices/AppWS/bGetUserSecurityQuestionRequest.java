/*
 * Carries one email string for a security question lookup, which ksoap2 reads as a single
 * STRING_CLASS property at index 0. The SoapObject constructor takes the email from a primitive's
 * text or a plain String. It leaves the email null if the element is missing, null or of any other
 * type.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetUserSecurityQuestionRequest implements KvmSerializable {
    
    public String email;
    
    public bGetUserSecurityQuestionRequest() {
    }
    
    public bGetUserSecurityQuestionRequest(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("email")) {
            Object obj = soapObject.getProperty("email");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("email");
                    email = primitive.toString();
                }
                else if (obj instanceof String){
                    email = (String)obj;
                }
            }
        }
    }
    
    /**
     * Any index other than 0 returns null.
     */
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return email;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 1;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            default:break;
        }
    }
    
    /**
     * Does nothing, so the email has to be assigned directly or come from the SoapObject
     * constructor.
     */
    public void setProperty(int index, Object value) {
    }
}
