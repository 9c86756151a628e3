/*
 * Turns a purchase-confirm reply into a nested bAirtimePurchaseConfirmResponse plus responseCode
 * and responseDesc strings, and offers the three back as ksoap2 KvmSerializable properties. The
 * constructor pulls each element by name from the parsed SoapObject. The index-based methods
 * number response 0, responseCode 1 and responseDesc 2, and getPropertyCount returns 3 so the
 * serializer visits exactly those slots.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appAirtimePurchaseConfirmResponse implements KvmSerializable
{
    public bAirtimePurchaseConfirmResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appAirtimePurchaseConfirmResponse(){}
	
    /**
     * A null SoapObject returns at once with every field null. Otherwise each element is handled
     * on its own, so one missing element does not stop the others from being read.
     */
    public appAirtimePurchaseConfirmResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // Requires the response element to be a SoapObject; a present but null value still
            // builds an empty bAirtimePurchaseConfirmResponse.
            SoapObject child = (SoapObject) soapObject.getProperty("response");
            response = new bAirtimePurchaseConfirmResponse(child);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // The class must equal SoapPrimitive exactly for this branch; its toString supplies
            // the string value.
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
        // Out-of-range indexes give null and do not throw.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // The order of these cases has to match getProperty, because the serializer pairs the
        // value and the name by the same index.
        switch(index){
            case 0:
                info.type = bAirtimePurchaseConfirmResponse.class;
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
