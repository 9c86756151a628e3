/*
 * Packs a bLoginRequest body and apiCredentials into a ksoap2 object with two indexed properties.
 * It can start empty for the caller to set the public fields, or be rebuilt from a SoapObject.
 * ksoap2 serializes index 0 as request and 1 as apiCredentials, in the order getPropertyInfo names
 * them.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appLoginRequest implements KvmSerializable {
    
    public bLoginRequest request;
    /**
     * The field name equals its type name. In the constructor, new apiCredentials(child) refers to
     * the type.
     */
    public apiCredentials apiCredentials;
    
    public appLoginRequest(){
    }
    
    public appLoginRequest(SoapObject soapObject){
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // Each present child must be a SoapObject or the cast throws. A missing child leaves
            // the field null, and so does a null source.
            SoapObject child =(SoapObject) soapObject.getProperty("request");
                request = new bLoginRequest(child);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            SoapObject child =(SoapObject) soapObject.getProperty("apiCredentials");
                apiCredentials = new apiCredentials(child);
        }
    }
    
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return request;
            case 1:
                return apiCredentials;
        }
        // Any index but 0 or 1 returns null.
        return null;
    }
    
    @Override
    public int getPropertyCount() {
        // This must match the cases in getProperty and getPropertyInfo.
        return 2;
    }
    
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0: 
                info.type = bLoginRequest.class;
                info.name = "request";
                break;
            case 1: 
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
        }
    }
    
    /**
     * Values passed here are dropped, so only the constructor or direct assignment sets the
     * fields.
     */
    @Override
    public void setProperty(int index, Object value) {
    }
}
