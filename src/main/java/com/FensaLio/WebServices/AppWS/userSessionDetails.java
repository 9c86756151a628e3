/*
 * Holds the session key and user id from a ksoap2 SoapObject response and exposes them back to
 * ksoap2 by position. The SoapObject constructor copies sessionKey as text and parses userId to a
 * long. getProperty and getPropertyInfo use index 0 for sessionKey and 1 for userId, and
 * getPropertyCount must stay at 2 to match.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class userSessionDetails implements KvmSerializable
{
    public String sessionKey;
    
    public long userId;
    
    
    public userSessionDetails () {};
    
    public userSessionDetails (SoapObject soapObject) 
    {
        // A null response leaves sessionKey null and userId 0.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("sessionKey"))
        {
            java.lang.Object obj = soapObject.getProperty("sessionKey");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("sessionKey");
                sessionKey = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                sessionKey = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("userId"))
        {
            java.lang.Object obj = soapObject.getProperty("userId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("userId");
                // Text such as "17" becomes 17L; non-numeric text throws NumberFormatException,
                // and no session object is returned.
                userId = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Number){
                userId = ((Number) obj).longValue();
            }
        }
    }
    
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return this.sessionKey;
            case 1:
                return this.userId;
            default:
                return null;
        }
        
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties,
            PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "sessionKey";
                break;
            case 1:
                info.type = Long.class;
                info.name = "userId";
                break;
            default:break;
        }
        
    }

    /**
     * Does nothing, so the two fields are set only by the constructor or by direct assignment.
     */
    @Override
    public void setProperty(int index, Object value) {
    }

}
