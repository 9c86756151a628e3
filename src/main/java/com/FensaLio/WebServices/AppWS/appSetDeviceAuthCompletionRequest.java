/*
 * Bundles an outgoing device-authorisation completion request body with apiCredentials as a
 * KvmSerializable, written by ksoap2 as the "request" and "apiCredentials" elements. It is filled
 * through its public fields or from a SoapObject, which wraps each child element in its typed
 * class. The request sits at index 0 and the credentials at index 1 in both getProperty and
 * getPropertyInfo, and the two must stay in step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appSetDeviceAuthCompletionRequest implements KvmSerializable{

    public bDeviceAuthCompletionRequest request;

    /**
     * Has the same name as its type; new apiCredentials(...) and apiCredentials.class still
     * resolve to the type.
     */
    public apiCredentials apiCredentials;

    public appSetDeviceAuthCompletionRequest()
    {
    }

    /**
     * Returns with both fields null for a null argument; an absent element leaves its field null.
     */
    public appSetDeviceAuthCompletionRequest(SoapObject soapObject)
    {
        if (soapObject==null)
            return;
        if (soapObject.hasProperty("request"))
        {
            // A present element that is not a SoapObject throws ClassCastException here.
            SoapObject property=(SoapObject) soapObject.getProperty("request");
                request = new bDeviceAuthCompletionRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("apiCredentials");
                apiCredentials = new apiCredentials(property);
        }
    }

    @Override
    public Object getProperty(int i) {
        // Indexes other than 0 and 1 return null.
        switch(i){
            case 0:
                return request;
            case 1:
                return apiCredentials;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // ksoap2 asks for indexes 0 and 1 from this count, matching both switches.
        return 2;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        // An unknown index leaves info as it was passed in.
        switch(propertyIndex){
            case 0:
                info.type = bDeviceAuthCompletionRequest.class;
                info.name = "request";
                break;
            case 1:
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
            default: break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
