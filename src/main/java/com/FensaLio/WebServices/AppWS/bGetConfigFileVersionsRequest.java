/*
 * Wraps only the caller's userSessionDetails as a one-property ksoap2 KvmSerializable, at index 0
 * under the element name userSessionDetails. The SoapObject constructor rebuilds it from a parsed
 * message.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGetConfigFileVersionsRequest implements KvmSerializable {
    public userSessionDetails userSessionDetails;

    public bGetConfigFileVersionsRequest() {
    }

    ;

    public bGetConfigFileVersionsRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails")) {
            // The cast assumes the session element arrives as a nested SoapObject; any other form
            // throws ClassCastException.
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails (obj);
        }
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return userSessionDetails;
        }
        // Any index other than 0 returns null, matching the count of one.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
