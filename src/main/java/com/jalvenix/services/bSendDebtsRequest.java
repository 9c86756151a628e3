/*
 * Holds the sendDebtsReq child as a SoapObject stored without any parsing, next to a typed
 * userSessionDetails; appSendDebtsRequest builds this object from its request child. Both values
 * are exposed to ksoap2 as properties 0 and 1, and getProperty and getPropertyInfo must list them
 * in that order. Because sendDebtsReq is kept as received, whatever child structure it holds
 * passes through unchanged when the object is serialized again.
 */
package com.jalvenix.services;

import com.FensaLio.WebServices.AppWS.userSessionDetails;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bSendDebtsRequest implements KvmSerializable {
    public SoapObject sendDebtsReq;
    public userSessionDetails userSessionDetails;

    public bSendDebtsRequest() {
    }

    /**
     * A null argument, or an absent child, leaves the field null; a child that is not a SoapObject
     * fails the cast with ClassCastException.
     */
    public bSendDebtsRequest(SoapObject __soap) {

        if (__soap == null)
            return;

        if (__soap.hasProperty("sendDebtsReq")) {
            SoapObject property = (SoapObject) __soap.getProperty("sendDebtsReq");
            sendDebtsReq = property;
        }
        if (__soap.hasProperty("userSessionDetails")) {
            SoapObject property = (SoapObject) __soap.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(property);
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return sendDebtsReq;
            case 1:
                return userSessionDetails;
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
                info.type = sendDebtsReq.class;
                info.name = "sendDebtsReq";
                break;
            case 1:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {

    }
}
