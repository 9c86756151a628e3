/*
 * Request object for advance details that carries only the user session details, as one nested
 * ksoap2 property at index 0. It also has inner-text accessors that hold no text.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bGetAdvanceDetailsRequest extends Object implements KvmSerializable
{
    
    public userSessionDetails userSessionDetails;
    
    public bGetAdvanceDetailsRequest()
    {
    }
    
    public bGetAdvanceDetailsRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The cast throws ClassCastException if the element is not a SoapObject; a missing
            // element leaves userSessionDetails null.
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(obj);
        }
    }
    
    public java.lang.Object getProperty(int propertyIndex)
    {
        if(propertyIndex==0)
        {
            return this.userSessionDetails;
        }
        return null;
    }
    
    public int getPropertyCount()
    {
        return 1;
    }
    
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
    {
        if(propertyIndex==0)
        {
            // Uses the class itself as the type, so the session details are written as a nested
            // complex element.
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
    }
    
    public void setProperty(int propertyIndex, java.lang.Object value)
    {
    }
    
    /**
     * Always returns null, because no inner text is stored.
     */
    public String getInnerText()
    {
        return null;
    }
    
    /**
     * Ignores its argument, so getInnerText still returns null afterwards.
     */
    public void setInnerText(String s)
    {
    }
}
