/*
 * Wraps a referral generation request whose only content is the user session details, exposed to
 * ksoap2 as one nested property at index 0.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGenerateReferralRequest extends Object implements KvmSerializable {

    public userSessionDetails userSessionDetails;

    public bGenerateReferralRequest() {
    }

    public bGenerateReferralRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails")) {
            // The cast throws ClassCastException if the element is not a SoapObject.
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(obj);
        }
    }

    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        // Any index other than 0 gives null, matching a property count of 1.
        if (propertyIndex == 0) {
            return this.userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        if (propertyIndex == 0) {
            // The type is set to the class itself, so ksoap2 writes the element as a complex
            // object.
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }

    @Override
    public void setProperty(int propertyIndex, java.lang.Object value) {
    }

}
