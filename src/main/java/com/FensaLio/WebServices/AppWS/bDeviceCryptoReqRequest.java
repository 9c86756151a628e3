/*
 * Carries a device crypto request made of two string values and the user session details, as a
 * ksoap2 KvmSerializable with indexes 0 to 2 in field order. It can be built empty and filled by
 * assignment before sending, or rebuilt from a SoapObject. When rebuilt, each element found is
 * copied and missing ones stay null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bDeviceCryptoReqRequest extends Object implements KvmSerializable
{
    
    public String caInBase64;
    
    public String saInBase64;
    
    public userSessionDetails userSessionDetails;
    
    public bDeviceCryptoReqRequest()
    {
    }
    
    public bDeviceCryptoReqRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("caInBase64"))
        {
            java.lang.Object obj = soapObject.getProperty("caInBase64");
            // An object of exactly class SoapPrimitive gives its text through toString, and a
            // String is taken as is. Any other value leaves caInBase64 null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.caInBase64 = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.caInBase64 = (String) obj;
            }
        }
        if (soapObject.hasProperty("saInBase64"))
        {
            java.lang.Object obj = soapObject.getProperty("saInBase64");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.saInBase64 = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.saInBase64 = (String) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The element must be a SoapObject or the cast throws ClassCastException; the
            // userSessionDetails constructor then reads the nested fields.
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(obj);
        }
    }
    
    /**
     * The order is 0 caInBase64, 1 saInBase64, 2 userSessionDetails, matching getPropertyInfo and
     * the count of 3; other indexes give null.
     */
    public java.lang.Object getProperty(int propertyIndex)
    {
        if(propertyIndex==0)
        {
            return this.caInBase64;
        }
        if(propertyIndex==1)
        {
            return this.saInBase64;
        }
        if(propertyIndex==2)
        {
            return this.userSessionDetails;
        }
        return null;
    }
    
    public int getPropertyCount()
    {
        return 3;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
    {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "caInBase64";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "saInBase64";
        }
        if(propertyIndex==2)
        {
            // This is the concrete class, not a string type, so ksoap2 handles the element as a
            // nested complex object.
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }
    
    /**
     * Has an empty body, so values set by index are not stored.
     */
    public void setProperty(int propertyIndex, java.lang.Object value)
    {
    }
    
}
