/*
 * Holds one userSessionDetails child for the time request, either filled in directly or copied out
 * of a SoapObject, and exposes it to the serializer as its only property.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Request body for the server time call. One property, index 0.
 */
public class bGetTimeRequest implements KvmSerializable {

    public userSessionDetails userSessionDetails;

    public bGetTimeRequest() {
    }

    public bGetTimeRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        // A missing child leaves the field null. A child that is not a SoapObject fails the cast
        // with ClassCastException.
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject child = (SoapObject) soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(child);
        }
    }

    @Override
    public Object getProperty(int index) {
        // Only index 0 has a value. getPropertyCount reports 1, so the serializer does not ask
        // past it.
        switch (index) {
            case 0:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
