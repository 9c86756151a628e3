/*
 * Decodes a reply that holds a nested bActivateAdapterResponse together with responseCode and
 * responseDesc strings, and exposes the three as ksoap2 KvmSerializable properties. The
 * constructor reads each element by name from the SoapObject. getProperty and getPropertyInfo then
 * number them 0 for response, 1 for responseCode and 2 for responseDesc, within a count of 3.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appActivateAdapterResponse implements KvmSerializable
{
    public bActivateAdapterResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appActivateAdapterResponse(){}
	
    /**
     * Each element is read on its own, so a reply carrying only responseCode and responseDesc
     * still fills those two fields and leaves response null.
     */
    public appActivateAdapterResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        // The response element must be a SoapObject for the cast to succeed; its contents go to
        // the bActivateAdapterResponse constructor.
        if (soapObject.hasProperty("response"))
        {
            SoapObject child = (SoapObject) soapObject.getProperty("response");
            response = new bActivateAdapterResponse(child);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // Only an object whose class is exactly SoapPrimitive takes this branch, and toString
            // yields its text.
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
                return response;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        // Any index outside 0 to 2 gives null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must match the three cases here and in getPropertyInfo, since the serializer reads only
        // indexes below this number.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index){
            case 0:
                info.type = bActivateAdapterResponse.class;
                info.name = "response";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2:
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
