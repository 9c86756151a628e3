/*
 * Reply to the airtime denominations request, holding a nested list of denominations, a
 * description text and the usual response code and description. The SoapObject constructor reads
 * each part from a parsed reply, delegating the list to its own wrapper class. For outgoing
 * serialization, getProperty and getPropertyInfo describe the same four properties in the order 0
 * to 3, a count that getPropertyCount fixes.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAirtimeDenominationsResponse implements KvmSerializable {
    
    /**
     * The field holds the wrapper object, not a plain Vector. It is built from the nested
     * SoapObject by the wrapper's own constructor.
     */
    public VectorairtimeDenominationE airtimeDenomination;
    
    public String airtimeDescription;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bGetAirtimeDenominationsResponse() {
    }
    
    public bGetAirtimeDenominationsResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeDenomination")) {
            // The denomination element must be a nested SoapObject, or the cast throws
            // ClassCastException. Unlike the text fields, this step has no null check before the
            // wrapper constructor is called.
            SoapObject obj = (SoapObject) soapObject.getProperty("airtimeDenomination");
            this.airtimeDenomination = new VectorairtimeDenominationE(obj);
        }
        if (soapObject.hasProperty("airtimeDescription")) {
            java.lang.Object obj = soapObject.getProperty("airtimeDescription");
            if (obj != null) {
                // As with every text field here, a SoapPrimitive contributes its text unchanged, a
                // String is taken as is, and any other type is skipped, leaving null.
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) obj;
                    this.airtimeDescription = primitive.toString();
                }
                else if (obj instanceof String){
                    this.airtimeDescription = (String)obj;
                }
            }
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
     * Returns the wrapper object itself at index 0 and the three strings at indexes 1 to 3. Any
     * other index yields null.
     */
    public java.lang.Object getProperty(int propertyIndex) {
        if (propertyIndex == 0) {
            return this.airtimeDenomination;
        }
        if (propertyIndex == 1) {
            return this.airtimeDescription;
        }
        if (propertyIndex == 2) {
            return this.responseCode;
        }
        if (propertyIndex == 3) {
            return this.responseDesc;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 4;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        if (propertyIndex == 0) {
            // VECTOR_CLASS declares index 0 to ksoap2 as a list, although the value returned at
            // that index is the wrapper instance.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "airtimeDenomination";
        }
        else if (propertyIndex == 1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "airtimeDescription";
        }
        else if (propertyIndex == 2) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        else if (propertyIndex == 3) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }
}
