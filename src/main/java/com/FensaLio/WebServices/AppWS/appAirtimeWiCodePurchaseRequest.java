/*
 * Holds a request object and an apiCredentials object as the two child elements of a ksoap2
 * message, and can rebuild both from a parsed SoapObject. When sending, ksoap2 pairs each index's
 * name and type from getPropertyInfo with the value from getProperty, so both switches must keep
 * the same index order. setProperty ignores its arguments, so fields are filled only by the
 * SoapObject constructor or by direct assignment.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appAirtimeWiCodePurchaseRequest implements KvmSerializable {
    public bAirtimeWiCodePurchaseRequest request;
    public apiCredentials apiCredentials;
    public appAirtimeWiCodePurchaseRequest () { /* Default */ }
    public appAirtimeWiCodePurchaseRequest (SoapObject soapObject)
    {
        // A null SoapObject returns early and leaves both fields null.
        if (soapObject == null)
            return;
        // A missing child leaves its field null, while a child that is present but not a
        // SoapObject makes the cast throw ClassCastException.
        if (soapObject.hasProperty("request"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("request");
            request = new bAirtimeWiCodePurchaseRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("apiCredentials");
            apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return request;
            case 1:
                return apiCredentials;
        }
        return null;
    }
    @Override
    public int getPropertyCount() {
        // Two properties, so ksoap2 visits index 0 (request) and index 1 (apiCredentials).
        return 2;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bAirtimeWiCodePurchaseRequest.class;
                info.name = "request";
                break;
            case 1:
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
            default:
                break;
        }
    }
    @Override
    public void setProperty(int index, Object value) {
    }
}
