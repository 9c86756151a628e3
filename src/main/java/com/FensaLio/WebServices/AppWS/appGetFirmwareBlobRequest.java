/*
 * Holds a firmware blob request and its API credentials so ksoap2 can read them from a parsed SOAP
 * node and write them back out. The SoapObject constructor fills both fields from named children.
 * getPropertyCount, getPropertyInfo and getProperty expose the same two fields as indexes 0 and 1,
 * which the serializer walks in order. The request child is kept as the raw node rather than
 * wrapped in a typed class.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetFirmwareBlobRequest implements KvmSerializable
{
    
    public SoapObject request;
    public apiCredentials apiCredentials;
    
    public appGetFirmwareBlobRequest ()
    {
    }
    
    public appGetFirmwareBlobRequest (SoapObject soapObject)
    {
        // With no node both fields stay null, and a child that is absent leaves its own field
        // null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            // The cast throws ClassCastException if this child was parsed as a primitive value
            // instead of a nested object.
            SoapObject property = (SoapObject) soapObject.getProperty("request");
            request = property;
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
        // Any index other than 0 or 1 yields null.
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
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch(index){
        case 0:
            info.type = SoapObject.class;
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
