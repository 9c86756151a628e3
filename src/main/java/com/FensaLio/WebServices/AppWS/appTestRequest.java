/*
 * Lets ksoap2 serialize a bTestRequest together with apiCredentials as one node. The fields are
 * either set directly or filled from a SoapObject. Position 0 is request and position 1 is
 * apiCredentials in every KvmSerializable method.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appTestRequest  implements KvmSerializable {

    public bTestRequest request;

    public apiCredentials apiCredentials;

    public appTestRequest() {
    }

    public appTestRequest(SoapObject soapObject) {
        // A null node gives an object whose two fields are null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // The cast requires a complex child; a primitive under this name throws
            // ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("request");

                request = new bTestRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            // apiCredentials is built only when the node has a property with that exact name.
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");

                apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
                // Indexes other than 0 and 1 fall through to the null return.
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
        // This value must agree with the cases handled in getProperty and getPropertyInfo.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // The name and type filled in here match what getProperty returns at the same
                // index.
                switch(index){
                    case 0:
                        info.type = bTestRequest.class;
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
