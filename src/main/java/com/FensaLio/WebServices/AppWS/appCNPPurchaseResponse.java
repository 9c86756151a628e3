/*
 * Rebuilds a parsed ksoap2 reply into a typed bcnpPurchaseResponse plus the responseCode and
 * responseDesc strings. The same three fields are exposed by index for serialization: 0 response,
 * 1 responseCode, 2 responseDesc, in one order across getProperty and getPropertyInfo. setProperty
 * ignores its arguments, so incoming values are set only in the constructor.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appCNPPurchaseResponse implements KvmSerializable {
    public bcnpPurchaseResponse response;
    public String responseCode;
    public String responseDesc;
    public appCNPPurchaseResponse () { /* Default */ }
    public appCNPPurchaseResponse (SoapObject soapObject)
    {
        // For a null reply, all fields remain null.
        if (soapObject == null)
            return;
        // An absent response child leaves the field null, and a non-SoapObject value makes the
        // cast throw ClassCastException.
        if (soapObject.hasProperty("response"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("response");
            response = new bcnpPurchaseResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object  property=  soapObject.getProperty("responseCode");
            // Takes a SoapPrimitive's text via toString only when its class is exactly
            // SoapPrimitive, or uses a String directly; other types leave responseCode null.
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
            // Applies the same extraction as responseCode, so a missing element or an unexpected
            // type leaves responseDesc null.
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
        // Out-of-range indices return null.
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
                info.type = bcnpPurchaseResponse.class;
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
