/*
 * Holds the responseCode and responseDesc text of a SOAP element, read by name in the constructor
 * and exposed to ksoap2 as properties 0 and 1. The two indexes in getProperty and getPropertyInfo,
 * and the count of 2, must stay in step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSessionKeepAliveResponse implements KvmSerializable{
    
    public bSessionKeepAliveResponse ()
    {
    }

    /**
     * Each field stays null when its element is missing, null, or neither a SoapPrimitive nor a
     * String. A null tree gives an empty object.
     */
    public bSessionKeepAliveResponse (SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.responseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.responseCode = j;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.responseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.responseDesc = j;
            }
        }
    }

    public java.lang.String responseCode;
    public java.lang.String responseDesc;

    /**
     * Index 0 is responseCode and index 1 is responseDesc. Anything else returns null.
     */
    public Object getProperty(int propertyIndex) {
        switch(propertyIndex)
        {
            case 0:
                return this.responseCode;
            case 1:
                return this.responseDesc;
        }
        return null;
    }

    public int getPropertyCount() {
        return 2;
    }

    public void setProperty(int arg0, Object arg1) {
    }

    /**
     * Names and types match the constructor's element names. An unknown index leaves info
     * untouched.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        switch(propertyIndex)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }
    
}
