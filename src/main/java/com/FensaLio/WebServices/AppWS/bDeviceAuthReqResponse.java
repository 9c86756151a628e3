/*
 * Holds the reply to a device authentication request as public fields filled from a ksoap2
 * SoapObject. The SoapObject constructor copies each element it finds and leaves absent or
 * unusable ones null. The three KvmSerializable methods then expose the same five values by index
 * 0 to 4, so ksoap2 can write them back out. getProperty and getPropertyInfo must use the same
 * index-to-name order, and here that order differs from the field declaration order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bDeviceAuthReqResponse extends Object implements KvmSerializable
{
    
    /**
     * Null when the response has no configVersions element; ksoap2 sees it at index 2 as a vector
     * type.
     */
    public VectorconfigFileVersionE configVersions;
    
    /**
     * Kept exactly as the received text; nothing in this class decodes it.
     */
    public String khpeInBase64;
    
    public String khpvInBase64;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bDeviceAuthReqResponse()
    {
    }
    
    public bDeviceAuthReqResponse(SoapObject soapObject)
    {
        // A null source leaves every field null, the same as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("configVersions"))
        {
            // The vector reads its items from the enclosing response object
            this.configVersions = new VectorconfigFileVersionE(soapObject);
        }
        if (soapObject.hasProperty("khpeInBase64"))
        {
            java.lang.Object obj = soapObject.getProperty("khpeInBase64");
            // Only an object whose class is exactly SoapPrimitive takes this branch, and its
            // toString gives the element text. A plain String is copied as is, and any other
            // value, including null, leaves the field null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.khpeInBase64 = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.khpeInBase64 = (String) obj;
            }
        }
        if (soapObject.hasProperty("khpvInBase64"))
        {
            java.lang.Object obj = soapObject.getProperty("khpvInBase64");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                this.khpvInBase64 = primitive.toString();
            }
            else if (obj instanceof String)
            {
                this.khpvInBase64 = (String) obj;
            }
        }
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
     * The index order is 0 khpeInBase64, 1 khpvInBase64, 2 configVersions, 3 responseCode, 4
     * responseDesc. It must match getPropertyInfo and the count of 5, and any other index, such as
     * 5 or -1, gives null.
     */
    public java.lang.Object getProperty(int propertyIndex)
    {
        if(propertyIndex==0)
        {
            return this.khpeInBase64;
        }
        if(propertyIndex==1)
        {
            return this.khpvInBase64;
        }
        if(propertyIndex==2)
        {
            return this.configVersions;
        }
        if(propertyIndex==3)
        {
            return this.responseCode;
        }
        if(propertyIndex==4)
        {
            return this.responseDesc;
        }
        return null;
    }
    
    public int getPropertyCount()
    {
        return 5;
    }
    
    /**
     * Fills info with the element name and ksoap2 type for one index. For example, index 2 gives
     * VECTOR_CLASS and configVersions, which pairs with getProperty(2). Indexes out of range leave
     * info unchanged, and the properties table is not read.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
    {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "khpeInBase64";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "khpvInBase64";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "configVersions";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
    }
    
    /**
     * Has no body, so values that ksoap2 sets by index are dropped; the fields are filled only by
     * the SoapObject constructor or by direct assignment.
     */
    public void setProperty(int propertyIndex, java.lang.Object value)
    {
    }
    
}
