/*
 * Request body for the operators lookup, carrying just the user's session details. The constructor
 * rebuilds that nested element from its child SoapObject, and the KvmSerializable methods expose
 * it as the single property at index 0.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class bGetOperatorsRequest implements KvmSerializable
{
    public com.FensaLio.WebServices.AppWS.userSessionDetails userSessionDetails;

    public bGetOperatorsRequest()
    {
    }

    public bGetOperatorsRequest(SoapObject soapObject)
    {
        // A null source leaves userSessionDetails null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The element must be a SoapObject or null; another type throws ClassCastException at
            // this cast.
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
        return null;
    }

    @Override
    public int getPropertyCount() {
        // One property, so the serializer requests only index 0.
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
