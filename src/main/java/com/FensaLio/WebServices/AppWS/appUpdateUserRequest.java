/*
 * Sends a bUpdateUserRequest together with apiCredentials as a single KvmSerializable node through
 * ksoap2. The fields are assigned directly or read from a SoapObject. Index 0 is request and index
 * 1 is apiCredentials in getProperty and getPropertyInfo, and getPropertyCount reports two to
 * match.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appUpdateUserRequest  implements KvmSerializable {

    public bUpdateUserRequest request;

    public apiCredentials apiCredentials;

    public appUpdateUserRequest() {
    }

    public appUpdateUserRequest(SoapObject soapObject) {
        // A null node gives an object whose two fields are null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // The cast needs a complex child and throws ClassCastException on a primitive. An
            // absent property leaves request null.
            SoapObject property = (SoapObject) soapObject.getProperty("request");

                request = new bUpdateUserRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            // apiCredentials is rebuilt from its own child node in the same way.
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");

                apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
                // Indexes other than 0 and 1 return null.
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
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // The type and name here describe the value that getProperty returns at that
                // index. The default case leaves info untouched.
                switch(index){
                    case 0:
                        info.type = bUpdateUserRequest.class;
                        info.name = "request";
                        break;
                    case 1:
                        info.type = apiCredentials.class;
                        info.name = "apiCredentials";
                        break;
                    default:break;
                }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
