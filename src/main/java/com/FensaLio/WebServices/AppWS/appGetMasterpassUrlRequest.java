/*
 * Pairs a typed bGetMasterpassUrlRequest with API credentials for a ksoap2 call. The SoapObject
 * constructor builds each field from the child node of the same name. The KvmSerializable methods
 * then publish the two fields as indexes 0 and 1, which is the order the serializer emits them in.
 * getPropertyInfo supplies the element name and class for each index.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetMasterpassUrlRequest implements KvmSerializable
{
    
    public bGetMasterpassUrlRequest request;
    public apiCredentials apiCredentials;
    
    public appGetMasterpassUrlRequest ()
    {
    }
    
    public appGetMasterpassUrlRequest (SoapObject soapObject)
    {
        // A null node leaves the object as empty as the no-argument constructor would.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            // Each present child is cast to SoapObject and handed to the typed constructor. A
            // child parsed as a primitive makes the cast throw ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("request");
            request = new bGetMasterpassUrlRequest(property);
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
        // Index 0 is the request and index 1 is the credentials, matching getPropertyInfo; any
        // other index gives null.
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
        // The serializer asks for indexes 0 up to this count minus one, so it must equal the
        // number of cases handled below.
        return 2;
    }
    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch(index){
        case 0:
            // The declared class tells the serializer how to write the value returned by
            // getProperty for the same index.
            info.type = bGetMasterpassUrlRequest.class;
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
