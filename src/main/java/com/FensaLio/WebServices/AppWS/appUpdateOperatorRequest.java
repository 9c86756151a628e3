/*
 * Combines a bUpdateOperatorRequest with apiCredentials as one KvmSerializable node for ksoap2.
 * The SoapObject constructor rebuilds whichever of the two children are present. request sits at
 * index 0 and apiCredentials at index 1 in getProperty and getPropertyInfo, and getPropertyCount
 * reports two, so the three methods must be edited together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appUpdateOperatorRequest  implements KvmSerializable {

    public bUpdateOperatorRequest request;

    public apiCredentials apiCredentials;

    public appUpdateOperatorRequest() {
    }

    public appUpdateOperatorRequest(SoapObject soapObject) {
        // A null node returns early and leaves both fields null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // The child must be a complex node, or the cast throws ClassCastException. An absent
            // property leaves request null.
            SoapObject property = (SoapObject) soapObject.getProperty("request");

                request = new bUpdateOperatorRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            // apiCredentials is read the same way from its own child node.
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");

                apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
                // Any index other than 0 or 1 returns null.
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
                // The name and type given here describe the value that getProperty returns at that
                // index. The default case leaves info unchanged.
                switch(index){
                    case 0:
                        info.type = bUpdateOperatorRequest.class;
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

    public String getInnerText() {

        return null;
    }

    public void setInnerText(String text) {
    }
}
