/*
 * Request body for the Masterpass URL call, carrying only the user's session details as one nested
 * element. The SoapObject constructor rebuilds that element from its child object, and the
 * KvmSerializable methods expose it as the single property at index 0.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class bGetMasterpassUrlRequest implements KvmSerializable
{
    public com.FensaLio.WebServices.AppWS.userSessionDetails userSessionDetails;

    public bGetMasterpassUrlRequest()
    {
    }

    public bGetMasterpassUrlRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        // When the element is missing, userSessionDetails stays null and getProperty(0) returns
        // null.
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // A non-null element of any type other than SoapObject throws ClassCastException at
            // this cast.
            Object obj = (SoapObject)soapObject.getProperty("userSessionDetails");
            com.FensaLio.WebServices.AppWS.userSessionDetails details = new com.FensaLio.WebServices.AppWS.userSessionDetails((SoapObject)obj) ;
            userSessionDetails = details;
        }
    }
    /**
     * Returns null, so no inner text is supplied for this type.
     */
    public String getInnerText() {
        return null;
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class ;
                info.name = "userSessionDetails";
                break;
            default:break;
        }
    }

    public void setInnerText(String s) {

    }
    @Override
    public void setProperty(int index, Object value) {

    }

}
