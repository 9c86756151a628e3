/*
 * Wraps a single nested userSessionDetails object as a one-property SOAP element, rebuilt from a
 * same-named SoapObject child and read by ksoap2 at index 0. getInnerText always returns null, so
 * no text content goes with the element.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bSubmitConsentRequest implements KvmSerializable{
    
    public bSubmitConsentRequest ()
    {
    }

    public bSubmitConsentRequest (SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The child must be a SoapObject, or the cast throws ClassCastException.
            SoapObject j =(SoapObject)soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new com.FensaLio.WebServices.AppWS.userSessionDetails(j);
        }
    }

    public userSessionDetails userSessionDetails;

    /**
     * Only index 0 is defined; other indexes give null.
     */
    public Object getProperty(int propertyIndex) {
        if (propertyIndex == 0)
            return this.userSessionDetails;
        return null;
    }

    public int getPropertyCount() {
        return 1;
    }

    public void setProperty(int arg0, Object arg1) {
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        if (propertyIndex == 0)
        {
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }

    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {

    }

}
