/*
 * Request for the available airtime types, carrying only the caller's session details as a single
 * ksoap2 property at index 0.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGetAirtimeTypesRequest implements KvmSerializable {
    
    public userSessionDetails userSessionDetails;
    
    public bGetAirtimeTypesRequest() {
    }
    
    public bGetAirtimeTypesRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        // The element must be a nested SoapObject. It is passed to the userSessionDetails
        // constructor, which fills in the session fields.
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(obj);
        }
    }
    
    public java.lang.Object getProperty(int propertyIndex) {
        // Only index 0 is defined, and every other index returns null.
        if (propertyIndex == 0) {
            return this.userSessionDetails;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 1;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }
}
