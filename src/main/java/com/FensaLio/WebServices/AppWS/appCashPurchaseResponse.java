/*
 * Converts a parsed ksoap2 reply into a typed bCashPurchaseResponse plus responseCode and
 * responseDesc strings, and lists the same fields by index for ksoap2. Values arrive only through
 * the SoapObject constructor, since setProperty ignores its arguments. getProperty and
 * getPropertyInfo share the order 0 response, 1 responseCode, 2 responseDesc, which
 * getPropertyCount must match.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appCashPurchaseResponse implements KvmSerializable {
    public bCashPurchaseResponse response;
    public String responseCode;
    public String responseDesc;
    public appCashPurchaseResponse () { /* Default */ }
    public appCashPurchaseResponse (SoapObject soapObject)
    {
        // With a null reply, every field stays null.
        if (soapObject == null)
            return;
        // The response child must be a SoapObject, or the cast throws ClassCastException; a
        // missing child leaves the field null.
        if (soapObject.hasProperty("response"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("response");
            response = new bCashPurchaseResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object  property=  soapObject.getProperty("responseCode");
            // An object of exactly class SoapPrimitive gives its text through toString, and a
            // String is taken directly; any other type leaves responseCode null.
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
            // Uses the same extraction as responseCode, so responseDesc stays null for a missing
            // element or an unexpected value type.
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
        // Indices outside 0 to 2 return null.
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
                info.type = bCashPurchaseResponse.class;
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
