/*
 * Carries a nested "request" object and an "apiCredentials" object for ksoap2. The SoapObject
 * constructor rebuilds both from a parsed element, and the KvmSerializable methods expose them in
 * the order 0 request, 1 apiCredentials. That order must agree between getProperty and
 * getPropertyInfo, and getPropertyCount must return 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetTimeRequest implements KvmSerializable{
            
    public bGetTimeRequest request;
    public apiCredentials apiCredentials;
    public appGetTimeRequest(){ 
    }
    public appGetTimeRequest(SoapObject soapObject){ 
        // A null element leaves both fields null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")){
                // The cast requires a nested SoapObject; a missing child leaves the field null.
                SoapObject property =(SoapObject) soapObject.getProperty("request");
                request = new bGetTimeRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")){
                SoapObject property =(SoapObject) soapObject.getProperty("apiCredentials");
                apiCredentials = new apiCredentials(property);
        }
    }
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return request;
            case 1:
                return apiCredentials;
        }
        return null;
    }
    public int getPropertyCount() {
        return 2;
    }
    /**
     * Unknown indexes leave info as it was.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bGetTimeRequest.class;
                info.name = "request";
                break;
            case 1:
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
    	}
    }
    public void setProperty(int index, Object value) {}
    /**
     * Always reports no inner text; the class keeps no text content besides its two properties.
     */
    public String getInnerText() {
        return null;
    }
    public void setInnerText(java.lang.String s)
    {}
}
