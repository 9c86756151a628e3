/*
 * Bundles a bRegisterOperatorRequest body with apiCredentials into a ksoap2 object exposing two
 * properties. Callers either fill the public fields of an empty instance or rebuild one from a
 * parsed SoapObject. ksoap2 reads index 0 as request and 1 as apiCredentials. setProperty and
 * setInnerText take no effect, and getInnerText yields null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appRegisterOperatorRequest implements KvmSerializable {
    
    public bRegisterOperatorRequest request;
    /**
     * The field name matches its type name. In new apiCredentials(child) and apiCredentials.class,
     * the name is resolved as the type.
     */
    public apiCredentials apiCredentials;
    
    public appRegisterOperatorRequest(){
    }
    
    public appRegisterOperatorRequest(SoapObject soapObject){
        // For a null source, both fields stay null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // Throws on the cast if the request child is anything but a SoapObject. Without the
            // child, request stays null.
            SoapObject child =(SoapObject) soapObject.getProperty("request");
                request = new bRegisterOperatorRequest(child);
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
        // Returns null for every index except 0 and 1.
        return null;
    }
    
    @Override
    public int getPropertyCount() {
        // Must match the two cases in getProperty and getPropertyInfo, or ksoap2 reads a null slot
        // or skips a field.
        return 2;
    }
    
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0: 
                info.type = bRegisterOperatorRequest.class;
                info.name = "request";
                break;
            case 1: 
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
        }
    }
    
    @Override
    public void setProperty(int index, Object value) {
    }
    
    /**
     * Always null, and the setter keeps nothing, so no inner text is carried.
     */
    public String getInnerText() {
        return null;
    }
    
    public void setInnerText(String _value) {
    }
}
