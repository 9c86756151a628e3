/*
 * Holds a request object and an apiCredentials object as the two child elements of a ksoap2
 * message, and can rebuild both from a parsed SoapObject. ksoap2 writes index 0 as "request" and
 * index 1 as "apiCredentials", taking names from getPropertyInfo and values from getProperty, so
 * their orders must match. setProperty and setInnerText discard their arguments, so fields come
 * only from the constructor or direct assignment.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appAudioConfigDataRequest implements KvmSerializable {
    public bAudioConfigDataRequest request;
    public apiCredentials apiCredentials;
    public appAudioConfigDataRequest () { /* Default */ }
    public appAudioConfigDataRequest (SoapObject soapObject)
    {
        // With a null input, both fields stay null.
        if (soapObject == null)
            return;
        // A child that exists but is not a SoapObject makes this cast throw ClassCastException,
        // and an absent child leaves the field null.
        if (soapObject.hasProperty("request"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("request");
            request = new bAudioConfigDataRequest(property);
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
        // This must equal the number of cases handled in getProperty and getPropertyInfo.
        return 2;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bAudioConfigDataRequest.class;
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
     * Always returns null, so the object offers no text content of its own beside its child
     * elements.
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
