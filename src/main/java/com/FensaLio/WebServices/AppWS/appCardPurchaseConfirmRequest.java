/*
 * Holds a request object and an apiCredentials object as the two child elements of a ksoap2
 * message, and can rebuild both from a parsed SoapObject. When serializing, ksoap2 matches each
 * index's name from getPropertyInfo with the value from getProperty, so the two switches must use
 * one order. setProperty ignores its arguments, so fields are set only here or by assignment.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appCardPurchaseConfirmRequest implements KvmSerializable {
    public bCardPurchaseConfirmRequest request;
    public apiCredentials apiCredentials;
    public appCardPurchaseConfirmRequest () { /* Default */ }
    public appCardPurchaseConfirmRequest (SoapObject soapObject)
    {
        // A null input returns early with both fields null.
        if (soapObject == null)
            return;
        // An absent child leaves its field null; a present child that is not a SoapObject makes
        // the cast throw ClassCastException.
        if (soapObject.hasProperty("request"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("request");
            request = new bCardPurchaseConfirmRequest(property);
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
        // Two properties: ksoap2 reads index 0 as request and index 1 as apiCredentials.
        return 2;
    }
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bCardPurchaseConfirmRequest.class;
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
