/*
 * Pairs an outgoing purchase request with apiCredentials as a KvmSerializable that ksoap2 writes
 * as the "request" and "apiCredentials" elements. Unlike the credentials, the request is kept as a
 * raw SoapObject, so callers build or read its child properties themselves. The SoapObject
 * constructor fills both fields, and index 0 is the request and index 1 the credentials in
 * getProperty and getPropertyInfo.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appSendPayCNPPurchaseRequest implements KvmSerializable{

    /**
     * Holds the request element without conversion to a typed class.
     */
    public SoapObject request;

    /**
     * Shares its type's name; new apiCredentials(...) and apiCredentials.class still resolve to
     * the type.
     */
    public apiCredentials apiCredentials;

    public appSendPayCNPPurchaseRequest()
    {
    }

    /**
     * A null argument returns with both fields null; an absent element leaves its field null.
     */
    public appSendPayCNPPurchaseRequest(SoapObject soapObject)
    {
        if (soapObject==null)
            return;
        if (soapObject.hasProperty("request"))
        {
            SoapObject property=(SoapObject) soapObject.getProperty("request");
                // Stores the received element itself, so changes to it show in the source
                // SoapObject.
                request =property;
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
        // ksoap2 reads only indexes 0 and 1 from this count.
        return 2;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        switch(propertyIndex){
            case 0:
                info.type = bSendPayCNPPurchaseRequest.class;
                info.name = "request";
                break;
            case 1:
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
            default: break;
        }
    }

    public String getInnerText(){
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
    }

    public void setInnerText(String s){

    }

}
