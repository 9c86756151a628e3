/*
 * Bundles a bSetTrxSignatureRequest payload with an apiCredentials object so that ksoap2 can treat
 * the pair as one SOAP node. The fields are either assigned directly or read from a SoapObject.
 * All three KvmSerializable methods use index 0 for request and index 1 for apiCredentials.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appSetTrxSignatureRequest  implements KvmSerializable {

    public bSetTrxSignatureRequest request;

    public apiCredentials apiCredentials;

    public appSetTrxSignatureRequest() {
    }

    public appSetTrxSignatureRequest(SoapObject soapObject) {
        // A null node leaves both fields null. Each child is built only if the node has a property
        // of that name, and the cast requires that child to be a complex node.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            SoapObject property = (SoapObject) soapObject.getProperty("request");

                request = new bSetTrxSignatureRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");

                apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
                // An out-of-range index returns null rather than throwing.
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
        // This count must match the two indexes handled in getProperty and getPropertyInfo.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // Each index pairs the name and type here with the value getProperty gives for it.
                // Indexes other than 0 and 1 leave info as it was.
                switch(index){
                    case 0:
                        info.type = bSetTrxSignatureRequest.class;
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
