/*
 * Pairs a bSubmitConsentRequest with apiCredentials as a KvmSerializable node for ksoap2. The
 * SoapObject constructor rebuilds each child that is present. getProperty, getPropertyInfo and
 * getPropertyCount all list request first and apiCredentials second, and these three must change
 * together if a field is added.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appSubmitConsentRequest  implements KvmSerializable {

    public bSubmitConsentRequest request;

    public apiCredentials apiCredentials;

    public appSubmitConsentRequest() {
    }

    public appSubmitConsentRequest(SoapObject soapObject) {
        // A null node returns early and leaves both fields null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("request")) {
            // The child must be a SoapObject, otherwise the cast throws. If the property is
            // absent, request keeps its null default.
            SoapObject property = (SoapObject) soapObject.getProperty("request");

                request = new bSubmitConsentRequest(property);
        }
        if (soapObject.hasProperty("apiCredentials")) {
            // apiCredentials is rebuilt the same way, from its own complex child.
            SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");

                apiCredentials = new apiCredentials(property);
        }
    }
    @Override
    public Object getProperty(int index) {
                // Index 0 gives request and index 1 gives apiCredentials. Other indexes fall
                // through and return null.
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
                // The type and name set here describe the value that getProperty returns at the
                // same index. An unknown index leaves info untouched.
                switch(index){
                    case 0:
                        info.type = bSubmitConsentRequest.class;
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
