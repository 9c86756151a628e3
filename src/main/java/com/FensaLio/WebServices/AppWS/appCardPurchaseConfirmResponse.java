/*
 * Converts a parsed ksoap2 reply into a typed bCardPurchaseConfirmResponse plus responseCode and
 * responseDesc strings, and presents the same fields by index for serialization. Values enter only
 * through the SoapObject constructor, since setProperty ignores its arguments. getProperty and
 * getPropertyInfo both use the order 0 response, 1 responseCode, 2 responseDesc, and
 * getPropertyCount must stay at the number of those cases.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appCardPurchaseConfirmResponse implements KvmSerializable {
    public bCardPurchaseConfirmResponse response;
    public String responseCode;
    public String responseDesc;
    public appCardPurchaseConfirmResponse () { /* Default */ }
    public appCardPurchaseConfirmResponse (SoapObject soapObject)
    {
        // With a null reply, every field stays null.
        if (soapObject == null)
            return;
        // The response child is cast to SoapObject, so any other value type under that name throws
        // ClassCastException.
        if (soapObject.hasProperty("response"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("response");
            response = new bCardPurchaseConfirmResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object  property=  soapObject.getProperty("responseCode");
            // Only an object whose class is exactly SoapPrimitive is read through toString;
            // otherwise a String is used as is, and any remaining type leaves responseCode null.
            if(property!=null && property.getClass().equals(SoapPrimitive.class)){
                responseCode = ((SoapPrimitive)property).toString();
            }
            else if(property!=null && property instanceof String){
                responseCode= (String) property;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object  property=  soapObject.getProperty("responseDesc");
            // Uses the same text extraction as responseCode, so responseDesc stays null if the
            // element is missing or holds another value type.
            if(property!=null && property.getClass().equals(SoapPrimitive.class)){
                responseDesc = ((SoapPrimitive)property).toString();
            }
            else if(property!=null && property instanceof String){
                responseDesc= (String) property;
            }
        }
    }
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return response;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        // Indices beyond 0 to 2 return null.
        return null;
    }
    @Override
    public int getPropertyCount() {
        return 3;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bCardPurchaseConfirmResponse.class;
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
            default:
                break;
        }
    }
    @Override
    public void setProperty(int index, Object value) {
    }
}
