/*
 * Rebuilds a parsed ksoap2 reply as a typed bCardPurchaseResponse plus responseCode and
 * responseDesc strings, and serves these three fields to ksoap2 by index. The constructor is the
 * only place incoming values are applied, because setProperty ignores its arguments. The index
 * order 0 response, 1 responseCode, 2 responseDesc must stay identical across getProperty,
 * getPropertyInfo and getPropertyCount.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appCardPurchaseResponse implements KvmSerializable {
    public bCardPurchaseResponse response;
    public String responseCode;
    public String responseDesc;
    public appCardPurchaseResponse () { /* Default */ }
    public appCardPurchaseResponse (SoapObject soapObject)
    {
        // A null reply leaves all fields null.
        if (soapObject == null)
            return;
        // An absent response child leaves the field null, and a value other than a SoapObject
        // makes the cast throw ClassCastException.
        if (soapObject.hasProperty("response"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("response");
            response = new bCardPurchaseResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object  property=  soapObject.getProperty("responseCode");
            // The text comes from toString only if the class equals SoapPrimitive exactly, and a
            // String is copied by reference; any other type leaves responseCode null.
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
            // Follows the same rule as responseCode, so responseDesc is null when the element is
            // missing or holds another type.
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
        // Any index other than 0, 1 or 2 returns null.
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
                info.type = bCardPurchaseResponse.class;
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
