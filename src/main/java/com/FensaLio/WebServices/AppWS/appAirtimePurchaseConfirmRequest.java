/*
 * Bundles a bAirtimePurchaseConfirmRequest and an apiCredentials object into one ksoap2
 * KvmSerializable request. The request sits at index 0 and the credentials at index 1. The
 * SoapObject constructor rebuilds each nested object from its child element, and the index-based
 * methods give the serializer both objects with their element names.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appAirtimePurchaseConfirmRequest implements KvmSerializable
{
    public bAirtimePurchaseConfirmRequest request;
    public apiCredentials apiCredentials;
    public appAirtimePurchaseConfirmRequest(){}
	
    /**
     * Each child is read only if the named property exists. A non-null child that is not a
     * SoapObject makes the cast throw ClassCastException.
     */
    public appAirtimePurchaseConfirmRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            SoapObject child = (SoapObject) soapObject.getProperty("request");
            request = new bAirtimePurchaseConfirmRequest(child);
        }
        if (soapObject.hasProperty("apiCredentials"))
        {
            SoapObject child = (SoapObject) soapObject.getProperty("apiCredentials");
            apiCredentials = new apiCredentials(child);
        }
        
    }
	
    @Override
    public Object getProperty(int index)
    {
        switch(index){
            case 0:
                return request;
            case 1:
                return apiCredentials;
        }
        // Indexes other than 0 and 1 return null.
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
        // Class types here make the serializer write request and apiCredentials as nested complex
        // elements.
        switch(index){
            case 0:
                info.type = bAirtimePurchaseConfirmRequest.class;
                info.name = "request";
                break;
            case 1:
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {

    }

}
