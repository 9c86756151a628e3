/*
 * Wraps one nested userSessionDetails value as the only property of a ksoap2 request object. It
 * can be built empty and filled by assignment, or rebuilt from a SoapObject. In that case the
 * userSessionDetails child is cast to SoapObject and passed to that class's constructor.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGetUserRequest implements KvmSerializable {
    
    public userSessionDetails userSessionDetails;
    
    public bGetUserRequest() {
    }
    
    public bGetUserRequest(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject child = (SoapObject)soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(child);
        }
    }
    
    /**
     * Index 0 gives the session details and any other index gives null, matching the count of 1.
     */
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return userSessionDetails;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 1;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            default:break;
        }
    }
    
    public void setProperty(int index, Object value) {
    }
}
