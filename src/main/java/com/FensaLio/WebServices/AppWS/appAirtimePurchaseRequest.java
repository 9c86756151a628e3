/*
 * Combines a bAirtimePurchaseRequest and an apiCredentials object into a single ksoap2
 * KvmSerializable request, with request at index 0 and apiCredentials at index 1. Built from a
 * SoapObject, it reconstructs both nested objects; when sent, getProperty and getPropertyInfo give
 * the serializer each value with its element name.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appAirtimePurchaseRequest implements KvmSerializable
{
    public bAirtimePurchaseRequest request;
    public apiCredentials apiCredentials;
    public appAirtimePurchaseRequest(){}
	
    /**
     * Missing properties leave their fields null. A present child must be a SoapObject, or the
     * cast throws.
     */
    public appAirtimePurchaseRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            SoapObject child = (SoapObject) soapObject.getProperty("request");
            request = new bAirtimePurchaseRequest(child);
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
        // Only indexes 0 and 1 map to fields; any other index returns null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must stay equal to the number of cases in getProperty and getPropertyInfo.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index){
            case 0:
                info.type = bAirtimePurchaseRequest.class;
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
