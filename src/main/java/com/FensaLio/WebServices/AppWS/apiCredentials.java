/*
 * Carries the two string values, apiId and sha1Password, that the request wrappers in this package
 * attach under the name apiCredentials. It uses the same ksoap2 KvmSerializable pattern as the
 * rest of the package: a constructor reads named properties from a SoapObject, and three
 * index-based methods expose the fields to the serializer in a fixed order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class apiCredentials implements KvmSerializable
{
    /**
     * Both fields are public and may be set directly; nothing here checks or transforms them
     * before they are serialized.
     */
    public String apiId;
    public String sha1Password;
    
    public apiCredentials(){}
	
    /**
     * Each property is optional. A missing one, a null value, or a value that is neither a
     * SoapPrimitive nor a String leaves that field null.
     */
    public apiCredentials(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("apiId"))
        {
            Object obj = soapObject.getProperty("apiId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                if (primitive.toString() != null)
                {
                    apiId = primitive.toString();
                }
            }
            else if (obj!= null && obj instanceof String){
               apiId = (String) obj;
            }
        }
        
        if (soapObject.hasProperty("sha1Password"))
        {
            Object obj = soapObject.getProperty("sha1Password");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                if (primitive.toString() != null)
                {
                    sha1Password = primitive.toString();
                }
            }
            else if (obj!= null && obj instanceof String){
               sha1Password = (String) obj;
            }
        }
        
    }
	
    @Override
    public Object getProperty(int index)
    {
        // Index 0 is apiId and index 1 is sha1Password, both here and in getPropertyInfo. Swapping
        // one method without the other would send each value under the other's name.
        switch(index){
            case 0:
                return apiId;
            case 1:
                return sha1Password;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // The count of 2 limits which indexes the serializer will ask for.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "apiId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "sha1Password";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {

    }

}
