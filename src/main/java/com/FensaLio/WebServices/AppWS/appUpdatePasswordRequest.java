/*
 * Packs a bUpdatePasswordRequest with apiCredentials so that ksoap2 can handle them as one node.
 * The fields are set directly or read from a SoapObject. Index 0 is request and index 1 is
 * apiCredentials throughout getProperty and getPropertyInfo, and getPropertyCount reports two.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appUpdatePasswordRequest  implements KvmSerializable {

    public bUpdatePasswordRequest request;

    public apiCredentials apiCredentials;

    public appUpdatePasswordRequest() {
    }

    public appUpdatePasswordRequest(SoapObject soapObject) {
        // A null node leaves both fields null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // The child must be a complex node, since the cast throws ClassCastException on a
            // primitive.
            SoapObject property = (SoapObject) soapObject.getProperty("request");

                request = new bUpdatePasswordRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            // apiCredentials is built only when the node has a property with that name.
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");

                apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
                // An out-of-range index returns null instead of throwing.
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
                // Each case describes the value that getProperty returns at the same index. Other
                // indexes leave info unchanged.
                switch(index){
                    case 0:
                        info.type = bUpdatePasswordRequest.class;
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
