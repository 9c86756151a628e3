/*
 * Holds the reply to a device crypto request: two string values plus a response code and
 * description, read from a ksoap2 SoapObject and exposed again by index 0 to 3 for serialization.
 * A field is filled only when its element is present and holds a SoapPrimitive or a String, so
 * callers must expect null in any of the four.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bDeviceCryptoReqResponse extends Object implements KvmSerializable
{
    
    public String cbInBase64;
    
    public String sbInBase64;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bDeviceCryptoReqResponse()
    {
    }
    
    public bDeviceCryptoReqResponse(SoapObject soapObject)
    {
        // With no source object, all four fields stay null.
        if (soapObject == null)
            return;
        // The four blocks below repeat one rule. An exact SoapPrimitive becomes its text through
        // toString, and a String is copied. Anything else, including a null value, leaves the
        // field unset.
        if (soapObject.hasProperty("cbInBase64"))
        {
            java.lang.Object obj = soapObject.getProperty("cbInBase64");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.cbInBase64 = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.cbInBase64 = (String) obj;
            }
        }
        if (soapObject.hasProperty("sbInBase64"))
        {
            java.lang.Object obj = soapObject.getProperty("sbInBase64");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.sbInBase64 = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.sbInBase64 = (String) obj;
            }
        }
        // responseCode and responseDesc are kept as text; this class does not parse or check the
        // code.
        if (soapObject.hasProperty("responseCode"))
        {
            java.lang.Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.responseCode = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            java.lang.Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.responseDesc = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.responseDesc = (String) obj;
            }
        }
    }
    
    /**
     * The index order matches the field order: 0 cbInBase64, 1 sbInBase64, 2 responseCode, 3
     * responseDesc. Index 4 or beyond gives null, which is consistent with getPropertyCount
     * returning 4.
     */
    public java.lang.Object getProperty(int propertyIndex)
    {
        if(propertyIndex==0)
        {
            return this.cbInBase64;
        }
        if(propertyIndex==1)
        {
            return this.sbInBase64;
        }
        if(propertyIndex==2)
        {
            return this.responseCode;
        }
        if(propertyIndex==3)
        {
            return this.responseDesc;
        }
        return null;
    }
    
    /**
     * Must equal the number of indexes handled in getProperty and getPropertyInfo. Raising it
     * without adding both cases would give a null value, and info would not be filled for that
     * index.
     */
    public int getPropertyCount()
    {
        return 4;
    }
    
    /**
     * Every index maps to STRING_CLASS; the properties table argument is not read.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
    {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "cbInBase64";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "sbInBase64";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
    }
    
    /**
     * Assignment by index from ksoap2 is ignored; use the SoapObject constructor or the public
     * fields instead.
     */
    public void setProperty(int propertyIndex, java.lang.Object value)
    {
    }
    
}
