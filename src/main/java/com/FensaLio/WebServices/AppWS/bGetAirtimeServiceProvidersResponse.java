/*
 * Reply listing airtime service providers, holding a nested provider list plus response code and
 * description text. The SoapObject constructor fills the list through its wrapper class and reads
 * the two strings from primitives or plain Strings. getProperty, getPropertyCount and
 * getPropertyInfo expose the same three properties, in the order 0 to 2, for ksoap2 serialization.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAirtimeServiceProvidersResponse implements KvmSerializable {
    
    /**
     * Wrapper built from the nested SoapObject by its own constructor. It stays null when the
     * reply leaves the element out.
     */
    public VectorairtimeServiceProviderE airtimeServiceProviders;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bGetAirtimeServiceProvidersResponse() {
    }
    
    public bGetAirtimeServiceProvidersResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeServiceProviders")) {
            // The provider element must be a nested SoapObject, or the cast throws
            // ClassCastException before either status string is read.
            SoapObject obj = (SoapObject) soapObject.getProperty("airtimeServiceProviders");
            this.airtimeServiceProviders = new VectorairtimeServiceProviderE(obj);
        }
        if (soapObject.hasProperty("responseCode")) {
            java.lang.Object obj = soapObject.getProperty("responseCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.responseCode = primitive.toString();
                }
                else if (obj instanceof String){
                    this.responseCode = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            java.lang.Object obj = soapObject.getProperty("responseDesc");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.responseDesc = primitive.toString();
                }
                else if (obj instanceof String){
                    this.responseDesc = (String)obj;
                }
            }
        }
    }
    
    /**
     * Index 0 returns the wrapper object and indexes 1 and 2 return the status strings. Any other
     * index yields null.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            return this.airtimeServiceProviders;
        }
        if (propertyIndex == 1) {
            return this.responseCode;
        }
        if (propertyIndex == 2) {
            return this.responseDesc;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 3;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        if (propertyIndex == 0) {
            // VECTOR_CLASS tells ksoap2 that index 0 holds a list, while the value getProperty
            // returns there is the wrapper instance.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "airtimeServiceProviders";
        }
        else if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        else if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }
}
