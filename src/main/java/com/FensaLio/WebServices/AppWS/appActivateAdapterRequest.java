/*
 * Pairs a bActivateAdapterRequest with apiCredentials as one ksoap2 KvmSerializable request, with
 * the request element at index 0 and the credentials element at index 1. The SoapObject
 * constructor rebuilds both nested objects from their child elements, and the index-based methods
 * hand them to the serializer in that order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appActivateAdapterRequest implements KvmSerializable
{
    public bActivateAdapterRequest request;
    public apiCredentials apiCredentials;
    public appActivateAdapterRequest(){}
	
    /**
     * Both children are optional. When present, each must be a SoapObject because of the casts,
     * and each is passed to its own type's constructor.
     */
    public appActivateAdapterRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            SoapObject child = (SoapObject) soapObject.getProperty("request");
            request = new bActivateAdapterRequest(child);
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
        // Class types mark both properties as complex, so each is written as a nested element
        // instead of as text.
        switch(index){
            case 0:
                info.type = bActivateAdapterRequest.class;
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
