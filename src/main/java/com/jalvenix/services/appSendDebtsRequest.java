/*
 * Wraps a request as two ksoap2 properties, request at index 0 and apiCredentials at index 1, and
 * can also be rebuilt from a received SoapObject. The constructor hands each child element to the
 * nested type's own SoapObject constructor, so the tree is parsed from the top down. getProperty
 * and getPropertyInfo must keep the same index order, and getPropertyCount gives the bound of 2.
 */
package com.jalvenix.services;

import com.FensaLio.WebServices.AppWS.apiCredentials;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appSendDebtsRequest implements KvmSerializable {
    public bSendDebtsRequest request;
    public apiCredentials apiCredentials;

    public appSendDebtsRequest() {
    }

    /**
     * Absent children or a null argument leave the fields null; a request child whose value is
     * null reaches bSendDebtsRequest, which then keeps both of its fields null.
     */
    public appSendDebtsRequest(SoapObject __soap) {

        if (__soap == null)
            return;

        if (__soap.hasProperty("request")) {
            SoapObject property = (SoapObject) __soap.getProperty("request");
            request = new bSendDebtsRequest(property);
        }
        if (__soap.hasProperty("apiCredentials")) {
            SoapObject property = (SoapObject) __soap.getProperty("apiCredentials");
            apiCredentials = new apiCredentials(property);
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return request;
            case 1:
                return apiCredentials;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

        switch (index) {
            case 0:
                info.type = bSendDebtsRequest.class;
                info.name = "request";
                break;
            case 1:
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {

    }

}
