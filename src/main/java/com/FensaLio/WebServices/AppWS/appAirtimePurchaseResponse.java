/*
 * Maps an airtime purchase reply onto a nested bAirtimePurchaseResponse and the two strings
 * responseCode and responseDesc, exposing them through ksoap2 KvmSerializable. The constructor
 * reads each element by name from the parsed SoapObject. getProperty and getPropertyInfo then give
 * them indexes 0, 1 and 2 in that order, within a property count of 3.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appAirtimePurchaseResponse implements KvmSerializable
{
    public bAirtimePurchaseResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appAirtimePurchaseResponse(){}
	
    /**
     * If the SoapObject is null, nothing is read and all three fields stay null.
     */
    public appAirtimePurchaseResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // The cast requires the response element to be a SoapObject; a null value still
            // produces a bAirtimePurchaseResponse whose fields are empty.
            SoapObject child = (SoapObject) soapObject.getProperty("response");
            response = new bAirtimePurchaseResponse(child);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // Only an exact SoapPrimitive class is matched here, and its text comes from toString.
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
        // An index outside 0 to 2 returns null.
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
        // The type and name set for each index must line up with the value getProperty returns for
        // that index.
        switch(index){
            case 0:
                info.type = bAirtimePurchaseResponse.class;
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
