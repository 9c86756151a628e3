/*
 * Maps a parsed promo discount reply into a typed bGetPromoDiscountResponse plus string response
 * code and description. The constructor checks each named child before reading it. It builds the
 * nested response through its own constructor and converts each code from a SoapPrimitive or takes
 * it directly from a String. The KvmSerializable methods hand the three fields to ksoap2 as
 * indexes 0 to 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appGetPromoDiscountResponse implements KvmSerializable
{
    
    public bGetPromoDiscountResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appGetPromoDiscountResponse ()
    {
    }
    
    public appGetPromoDiscountResponse (SoapObject soapObject)
    {
        // With a null node all three fields stay null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // The cast throws ClassCastException if the reply holds this child as a primitive
            // value.
            SoapObject property = (SoapObject) soapObject.getProperty("response");
            response = new bGetPromoDiscountResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object property = soapObject.getProperty("responseCode");
            // An exact SoapPrimitive is turned into its text, so a primitive holding def gives
            // "def", and a String is used as is. A SoapPrimitive subclass, a null or any other
            // type leaves the code null.
            if (property != null && property.getClass().equals(SoapPrimitive.class))
            {
                responseCode = ((SoapPrimitive)property).toString();
            }
            else if (property != null && property instanceof String)
            {
                responseCode = (String) property;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object property = soapObject.getProperty("responseDesc");
            // The same conversion as for the code, so an unexpected type leaves the description
            // null.
            if (property != null && property.getClass().equals(SoapPrimitive.class))
            {
                responseDesc = ((SoapPrimitive)property).toString();
            }
            else if (property != null && property instanceof String)
            {
                responseDesc = (String) property;
            }
        }
    }
    
    @Override
    public Object getProperty(int index)
    {
        // The index order 0 response, 1 code, 2 description matches getPropertyInfo; other indexes
        // give null.
        switch(index){
        case 0:
            return response;
            case 1:
                return responseCode;
                case 2:
                    return responseDesc;
        }
        return null;
    }
    
    @Override
    public int getPropertyCount()
    {
        // Three properties, matching the three cases in each switch.
        return 3;
    }
    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
    {
        switch(index){
        case 0:
            info.type = bGetPromoDiscountResponse.class;
            info.name = "response";
            break;
            case 1:
                // STRING_CLASS tells the serializer to write these two fields as simple string
                // elements.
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
    
    public String getInnerText ()
    {
        return null;
    }
    
    public void setInnerText (String innerText)
    {
    }
    
}
