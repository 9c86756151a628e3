/*
 * Request sent to fetch airtime denominations, carrying a service provider id, an airtime type id
 * and the caller's session details. It is exposed to ksoap2 as three indexed properties. The
 * SoapObject constructor rebuilds it from a parsed message, and getProperty, getPropertyCount and
 * getPropertyInfo must keep the same 0-to-2 order for serialization to pair each value with its
 * name.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAirtimeDenominationsRequest implements KvmSerializable {
    
    /**
     * Stays 0 when the element is absent or null. Text that is not an integer throws
     * NumberFormatException.
     */
    public int airtimeServiceProviderId;
    
    /**
     * The type id is carried as text, while the provider id is an int.
     */
    public String airtimeTypeId;
    
    public userSessionDetails userSessionDetails;
    
    public bGetAirtimeDenominationsRequest() {
    }
    
    public bGetAirtimeDenominationsRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeServiceProviderId")) {
            java.lang.Object obj = soapObject.getProperty("airtimeServiceProviderId");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.airtimeServiceProviderId = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    this.airtimeServiceProviderId = (Integer)obj;
                }
            }
        }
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
        if (soapObject.hasProperty("userSessionDetails")) {
            // The element must hold a nested SoapObject, because a primitive value here makes the
            // cast throw ClassCastException. The nested object is handed to the userSessionDetails
            // constructor to fill in its own fields.
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(obj);
        }
    }
    
    public java.lang.Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            return this.airtimeServiceProviderId;
        }
        if (propertyIndex == 1) {
            return this.airtimeTypeId;
        }
        if (propertyIndex == 2) {
            return this.userSessionDetails;
        }
        // Any index other than 0, 1 or 2 returns null.
        return null;
    }
    
    public int getPropertyCount() {
        return 3;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        if (propertyIndex == 0) {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "airtimeServiceProviderId";
        }
        else if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "airtimeTypeId";
        }
        else if (propertyIndex == 2) {
            // The session details are typed by their own class instead of a PropertyInfo constant
            // because they are a nested object, not a primitive.
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }
}
