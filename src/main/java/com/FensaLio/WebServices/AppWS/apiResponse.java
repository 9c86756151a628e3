/*
 * Reads the responseCode and responseDesc strings from a SOAP reply and exposes them again through
 * the ksoap2 KvmSerializable methods. The constructor is the path in from a parsed SoapObject.
 * getPropertyCount, getProperty and getPropertyInfo together map index 0 to responseCode and index
 * 1 to responseDesc, so the three must stay in step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class apiResponse implements KvmSerializable
{
    public String responseCode;
    public String responseDesc;
    
    public apiResponse(){}
	
    /**
     * With a null argument the object comes back with both fields null, so callers must check each
     * field before using it.
     */
    public apiResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // For example, a responseCode element parsed as a SoapPrimitive with text X sets
            // responseCode to X through toString.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                if (primitive.toString() != null)
                {
                    responseCode = primitive.toString();
                }
            }
            else if (obj!= null && obj instanceof String){
               responseCode = (String) obj;
            }
        }
        
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                if (primitive.toString() != null)
                {
                    responseDesc = primitive.toString();
                }
            }
            else if (obj!= null && obj instanceof String){
               responseDesc = (String) obj;
            }
        }
        
    }
	
    @Override
    public Object getProperty(int index)
    {
        switch(index){
            case 0:
                return responseCode;
            case 1:
                return responseDesc;
        }
        // Any index above 1 returns null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // Both entries declare STRING_CLASS, so the serializer writes each one as a simple text
        // element named after its field.
        switch(index){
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

    @Override
    public void setProperty(int index, Object value)
    {

    }

}
