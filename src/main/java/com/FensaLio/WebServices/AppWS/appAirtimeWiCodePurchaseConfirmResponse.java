/*
 * Reads a WiCode purchase-confirm reply into a nested bAirtimeWiCodePurchaseConfirmResponse plus
 * responseCode and responseDesc strings, and exposes the three as ksoap2 KvmSerializable
 * properties. The constructor looks up each element by name in the parsed SoapObject. getProperty
 * and getPropertyInfo number them response 0, responseCode 1 and responseDesc 2, and
 * getPropertyCount returns 3 to bound the serializer's walk.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appAirtimeWiCodePurchaseConfirmResponse implements KvmSerializable
{
    public bAirtimeWiCodePurchaseConfirmResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appAirtimeWiCodePurchaseConfirmResponse(){}
	
    /**
     * Returns early on null, leaving every field null. Otherwise each element is decoded on its
     * own, so an absent response still lets the code and description be read.
     */
    public appAirtimeWiCodePurchaseConfirmResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // The response element must be a SoapObject, or the cast throws ClassCastException;
            // its contents go to the nested type's constructor.
            SoapObject child = (SoapObject) soapObject.getProperty("response");
            response = new bAirtimeWiCodePurchaseConfirmResponse(child);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // Matches only when the runtime class is exactly SoapPrimitive, and takes its text
            // through toString.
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
        // Indexes beyond 2, or below 0, return null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the three cases in getProperty and getPropertyInfo.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // Each index here must describe the same field that getProperty returns for it, or values
        // would be written under the wrong element names.
        switch(index){
            case 0:
                info.type = bAirtimeWiCodePurchaseConfirmResponse.class;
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
