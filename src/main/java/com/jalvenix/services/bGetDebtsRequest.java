/*
 * Pairs a getDebtsReq body with userSessionDetails as two ksoap2 properties, in index order 0 then
 * 1, and can be rebuilt from a SoapObject. Each child is passed to its own type's SoapObject
 * constructor, so parsing goes one level deeper for each nested type. The constructor reads and
 * getPropertyInfo writes the same element names, which keeps a round trip consistent.
 */
package com.jalvenix.services;

import com.FensaLio.WebServices.AppWS.userSessionDetails;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGetDebtsRequest implements KvmSerializable {
    public getDebtsReq getDebtsReq;
    public userSessionDetails userSessionDetails;

    public bGetDebtsRequest() {
    }

    /**
     * Missing children or a null argument leave the fields null, while getPropertyCount still
     * reports 2, so ksoap2 then sees null values at those indexes.
     */
    public bGetDebtsRequest(SoapObject __soap) {

        if (__soap == null)
            return;

        if (__soap.hasProperty("getDebtsReq")) {
            SoapObject property = (SoapObject) __soap.getProperty("getDebtsReq");
            getDebtsReq = new getDebtsReq(property);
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
                return getDebtsReq;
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
                info.type = getDebtsReq.class;
                info.name = "getDebtsReq";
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
