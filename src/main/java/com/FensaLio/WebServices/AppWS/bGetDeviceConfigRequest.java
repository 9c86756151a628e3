/*
 * Carries a device-config request: a VectorString list of requested config files and the caller's
 * userSessionDetails. The two are exposed to ksoap2 at indexes 0 and 1, and the SoapObject
 * constructor rebuilds them from a parsed message.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGetDeviceConfigRequest implements KvmSerializable {
    public VectorString requestedConfigFiles;
    public userSessionDetails userSessionDetails;

    public bGetDeviceConfigRequest() {
    }

    ;

    public bGetDeviceConfigRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("requestedConfigFiles")) {
            // Both elements are expected as nested SoapObjects and passed whole to their own
            // constructors. A missing element leaves its field null.
            SoapObject obj = (SoapObject) soapObject.getProperty("requestedConfigFiles");
            requestedConfigFiles = new VectorString (obj);
        }
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails (obj);
        }
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return requestedConfigFiles;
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
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                // The list of file names reports VECTOR_CLASS and the session reports its own
                // class, so neither is typed as a string.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "requestedConfigFiles";
                break;
            case 1:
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
