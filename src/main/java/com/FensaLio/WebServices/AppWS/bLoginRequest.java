/*
 * Holds the email and password of a login request as two ksoap2 string properties, email at index
 * 0 and password at index 1. Values are set by assignment or copied from a SoapObject. There each
 * one is taken from a primitive's text or a plain String, and it is left null otherwise.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bLoginRequest implements KvmSerializable {
    
    public String email;
    
    public String password;
    
    public bLoginRequest() {
    }
    
    /**
     * A null argument or missing elements leave both fields null; each field is read on its own,
     * so one can be set without the other.
     */
    public bLoginRequest(SoapObject soapObject) {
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
        if (soapObject.hasProperty("password")) {
            Object obj = soapObject.getProperty("password");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("password");
                    password = primitive.toString();
                }
                else if (obj instanceof String){
                    password = (String)obj;
                }
            }
        }
    }
    
    /**
     * Index 0 returns email, index 1 returns password and any other index returns null;
     * getPropertyInfo uses the same pairing, which sets the order the elements are written in.
     */
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return email;
            case 1:
                return password;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 2;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "password";
                break;
            default:break;
        }
    }
    
    /**
     * Does nothing; both fields are set only by direct assignment or the SoapObject constructor.
     */
    public void setProperty(int index, Object value) {
    }
}
