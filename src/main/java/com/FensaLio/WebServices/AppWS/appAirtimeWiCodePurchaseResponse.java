/*
 * Turns a parsed ksoap2 reply into a nested response object plus text responseCode and
 * responseDesc fields, and describes those three fields to ksoap2 as properties. Incoming data is
 * filled in only by the SoapObject constructor, because setProperty ignores its arguments.
 * getProperty and getPropertyInfo share one index order: 0 response, 1 responseCode, 2
 * responseDesc.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appAirtimeWiCodePurchaseResponse implements KvmSerializable {
    public bAirtimeWiCodePurchaseResponse response;
    public String responseCode;
    public String responseDesc;
    public appAirtimeWiCodePurchaseResponse () { /* Default */ }
    public appAirtimeWiCodePurchaseResponse (SoapObject soapObject)
    {
        // A null reply leaves all three fields null.
        if (soapObject == null)
            return;
        // The response child is cast to SoapObject, so a primitive value under that name would
        // throw ClassCastException.
        if (soapObject.hasProperty("response"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("response");
            response = new bAirtimeWiCodePurchaseResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object  property=  soapObject.getProperty("responseCode");
            // The class must equal SoapPrimitive exactly, and then its text is taken via toString;
            // a plain String is used as is; any other value, such as a nested SoapObject or a
            // SoapPrimitive subclass, leaves responseCode null.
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
            // Uses the same two-way text extraction as responseCode, so responseDesc stays null
            // for a missing element or an unexpected value type.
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
        // Any index outside 0 to 2 yields null.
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
                info.type = bAirtimeWiCodePurchaseResponse.class;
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
