/*
 * Holds a request and apiCredentials as the two child elements of a ksoap2 message. The
 * credentials child is parsed into an apiCredentials object, while the request child is kept as
 * the raw parsed SoapObject. getProperty and getPropertyInfo share the index order 0 request, 1
 * apiCredentials, and setProperty does nothing.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appCardPurchaseRequest implements KvmSerializable {
    public SoapObject request;
    public apiCredentials apiCredentials;
    public appCardPurchaseRequest () { /* Default */ }
    public appCardPurchaseRequest (SoapObject soapObject)
    {
        // For a null input, neither field is set.
        if (soapObject == null)
            return;
        // Keeps the same SoapObject reference rather than wrapping it, and the cast throws
        // ClassCastException if the child is not a SoapObject.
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
        // Must match the two cases in getProperty and getPropertyInfo.
        return 2;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bCardPurchaseRequest.class;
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
