/*
 * Holds a request and an apiCredentials object as the two child elements of a ksoap2 message.
 * Credentials are parsed into a typed object, but the request child is kept as the parsed
 * SoapObject itself, so callers read its properties through the SoapObject interface. getProperty
 * and getPropertyInfo share the index order 0 request, 1 apiCredentials, and setProperty and
 * setInnerText discard their arguments.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appCNPPurchaseRequest implements KvmSerializable {
    public SoapObject request;
    public apiCredentials apiCredentials;

    public appCNPPurchaseRequest () { /* Default */ }
    public appCNPPurchaseRequest (SoapObject soapObject)
    {
        // A null input leaves both fields null.
        if (soapObject == null)
            return;
        // Stores the same SoapObject reference rather than converting it. The cast throws
        // ClassCastException if the child is present but not a SoapObject.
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
        // Two properties, matching cases 0 and 1 below.
        return 2;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bcnpPurchaseRequest.class;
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
    /**
     * Returns null every time, so the object has no text content of its own.
     */
    public String getInnerText() {
        return null;
    }
    @Override
    public void setProperty(int index, Object value) {
    }
    public void setInnerText(String innerText)
    {
    }
}
