/*
 * Holds a request and apiCredentials as the two child elements of a ksoap2 message. The
 * credentials child is parsed into an apiCredentials object, but the request child is stored as
 * the parsed SoapObject unchanged. Index order 0 request, 1 apiCredentials is shared by
 * getProperty and getPropertyInfo, and setProperty ignores its arguments.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appCashPurchaseRequest implements KvmSerializable {
    public SoapObject request;
    public apiCredentials apiCredentials;
    public appCashPurchaseRequest () { /* Default */ }
    public appCashPurchaseRequest (SoapObject soapObject)
    {
        // A null input leaves both fields null.
        if (soapObject == null)
            return;
        // Assigns the SoapObject reference directly; a child that is present but not a SoapObject
        // makes the cast throw ClassCastException.
        if (soapObject.hasProperty("request"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("request");
            request = property;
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
        // Two properties, so serialization covers indices 0 and 1 only.
        return 2;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bCashPurchaseRequest.class;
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
