/*
 * Request for the list of airtime service providers, carrying an airtime type id and the caller's
 * session details. The SoapObject constructor reads both from a parsed message, and the three
 * ksoap2 methods expose them as properties 0 and 1 in the same order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAirtimeServiceProvidersRequest implements KvmSerializable {
    
    public String airtimeTypeId;
    
    public userSessionDetails userSessionDetails;
    
    public bGetAirtimeServiceProvidersRequest() {
    }
    
    public bGetAirtimeServiceProvidersRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeTypeId")) {
            java.lang.Object obj = soapObject.getProperty("airtimeTypeId");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.airtimeTypeId = primitive.toString();
                }
                else if (obj instanceof String){
                    this.airtimeTypeId = (String)obj;
                }
            }
        }
        // The element must be a nested SoapObject for the cast to succeed. The userSessionDetails
        // constructor then reads its own fields from it.
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(obj);
        }
    }
    
    public java.lang.Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            return this.airtimeTypeId;
        }
        if (propertyIndex == 1) {
            return this.userSessionDetails;
        }
        // Any index other than 0 or 1 returns null.
        return null;
    }
    
    public int getPropertyCount() {
        return 2;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "airtimeTypeId";
        }
        else if (propertyIndex == 1) {
            // Typed by its class because the session details are serialized as a nested object.
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }
}
