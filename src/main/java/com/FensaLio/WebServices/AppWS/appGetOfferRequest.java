/*
 * Bundles a typed bGetOfferRequest with API credentials so ksoap2 can serialize an offer lookup.
 * The SoapObject constructor rebuilds both parts from named child nodes, each through its own
 * constructor. The three KvmSerializable methods list the parts as indexes 0 and 1 with matching
 * names and classes. The serializer reads them in that index order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetOfferRequest implements KvmSerializable
{
    
    public bGetOfferRequest request;
    public apiCredentials apiCredentials;
    
    public appGetOfferRequest ()
    {
    }
    
    public appGetOfferRequest (SoapObject soapObject)
    {
        // A null node leaves both fields null, and so does a missing child for its own field.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            // The child must be a nested SoapObject; a primitive child makes this cast throw
            // ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("request");
            request = new bGetOfferRequest(property);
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
        // The returned value for each index must line up with the name and class given in
        // getPropertyInfo; indexes past 1 return null.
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
        // Raising this without adding cases would make getProperty return null for the new index.
        return 2;
    }
    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch(index){
        case 0:
            // Index 0 is declared as the typed request class so the serializer writes it as a
            // nested element.
            info.type = bGetOfferRequest.class;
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
