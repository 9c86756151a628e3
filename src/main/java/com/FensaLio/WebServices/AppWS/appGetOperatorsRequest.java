/*
 * Carries a typed bGetOperatorsRequest and API credentials for a ksoap2 operators call. The
 * SoapObject constructor fills each field from the child of the same name when that child exists.
 * getPropertyCount, getPropertyInfo and getProperty describe the two fields as indexes 0 and 1.
 * The serializer relies on that shared index order to pair each value with its element name.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetOperatorsRequest implements KvmSerializable
{
    
    public bGetOperatorsRequest request;
    public apiCredentials apiCredentials;
    
    public appGetOperatorsRequest ()
    {
    }
    
    public appGetOperatorsRequest (SoapObject soapObject)
    {
        // A null node returns at once, leaving both fields null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            // The child is cast to SoapObject before the typed constructor sees it. A primitive
            // child would throw ClassCastException here.
            SoapObject property = (SoapObject) soapObject.getProperty("request");
            request = new bGetOperatorsRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials"))
        {
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");
            apiCredentials = new apiCredentials(property);
        }
    }
    
    @Override
    public Object getProperty(int index)
    {
        // Out of range indexes return null instead of throwing.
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
        // Must stay equal to the number of cases in getProperty and getPropertyInfo.
        return 2;
    }
    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch(index){
        case 0:
            // Names and types set here are what the serializer uses for the value at the same
            // index in getProperty.
            info.type = bGetOperatorsRequest.class;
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
    
    public String getInnerText ()
    {
        return null;
    }
    
    public void setInnerText (String innerText)
    {
    }
    
}
