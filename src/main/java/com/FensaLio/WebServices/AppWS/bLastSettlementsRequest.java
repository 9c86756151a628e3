/*
 * Wraps one userSessionDetails object as the only property of a ksoap2 request, and can rebuild it
 * from a SoapObject by handing the nested child to that class's constructor. It also has
 * getInnerText and setInnerText, which carry no text: the getter returns null and the setter
 * ignores its argument.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bLastSettlementsRequest implements KvmSerializable {
    
    public userSessionDetails userSessionDetails;
    
    public bLastSettlementsRequest() {
    }
    
    public bLastSettlementsRequest(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject child = (SoapObject)soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(child);
        }
    }
    
    /**
     * Index 0 gives the session details and any other index gives null.
     */
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return userSessionDetails;
        }
        return null;
    }
    
    public String getInnerText() {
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
    
    public void setInnerText(String text) {
    }
}
