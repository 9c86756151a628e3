/*
 * Request body for the offer lookup, carrying only the user's session details. The constructor
 * rebuilds that nested element from its child SoapObject, and the KvmSerializable methods report
 * it as the one property at index 0.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class bGetOfferRequest implements KvmSerializable
{
    public com.FensaLio.WebServices.AppWS.userSessionDetails userSessionDetails;

    public bGetOfferRequest()
    {
    }

    public bGetOfferRequest(SoapObject soapObject)
    {
        // A null source leaves userSessionDetails null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The element must be a SoapObject or null; any other type throws ClassCastException
            // here.
            Object obj = (SoapObject)soapObject.getProperty("userSessionDetails");
            com.FensaLio.WebServices.AppWS.userSessionDetails details = new com.FensaLio.WebServices.AppWS.userSessionDetails((SoapObject)obj) ;
            userSessionDetails = details;
        }
    }
    public String getInnerText() {
        return null;
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
        case 0:
            return userSessionDetails;
        }
        // Any index other than 0 returns null.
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
            // The field's own class is given as the type, not one of PropertyInfo's primitive type
            // constants.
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
