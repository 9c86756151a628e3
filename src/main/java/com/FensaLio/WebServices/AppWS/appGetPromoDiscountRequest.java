/*
 * Pairs a typed bGetPromoDiscountRequest with API credentials so ksoap2 can send a promo discount
 * lookup. The SoapObject constructor rebuilds both from named child nodes, wrapping each in its
 * own class. getPropertyCount, getPropertyInfo and getProperty expose the pair as indexes 0 and 1.
 * The serializer walks those indexes in order and pairs each value with the name and class given
 * for the same index.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetPromoDiscountRequest implements KvmSerializable
{
    
    public bGetPromoDiscountRequest request;
    public apiCredentials apiCredentials;
    
    public appGetPromoDiscountRequest ()
    {
    }
    
    public appGetPromoDiscountRequest (SoapObject soapObject)
    {
        // A null node leaves both fields null, as does a missing child for its field.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request"))
        {
            // The child must be a nested element; a primitive makes this cast throw
            // ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("request");
            request = new bGetPromoDiscountRequest(property);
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
        // Index 0 is the request and 1 the credentials; other indexes return null.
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
        // This count bounds the indexes the serializer asks for, so it must match the cases below
        // and above.
        return 2;
    }
    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch(index){
        case 0:
            // The typed class here makes the request serialize as a nested element.
            info.type = bGetPromoDiscountRequest.class;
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
