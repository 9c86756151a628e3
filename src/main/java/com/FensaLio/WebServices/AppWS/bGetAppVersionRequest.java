/*
 * Carries an app-version query, an OS string and the caller's userSessionDetails, in the ksoap2
 * KvmSerializable shape. getPropertyCount, getPropertyInfo and getProperty describe the two values
 * by index, OS at 0 and the session at 1. The SoapObject constructor fills them back from a parsed
 * message.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetAppVersionRequest implements KvmSerializable {
    public String oS;
    public userSessionDetails userSessionDetails;

    public bGetAppVersionRequest() {
    }

    ;

    public bGetAppVersionRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        // The element name is OS in upper case while the field is oS; lookups here and in
        // getPropertyInfo must use the element name.
        if (soapObject.hasProperty("OS")) {
            Object obj = soapObject.getProperty("OS");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("OS");
                oS = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                oS = (String) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails")) {
            // The cast assumes the session element arrives as a nested SoapObject, which is handed
            // whole to the userSessionDetails constructor.
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails (obj);
        }
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return oS;
            case 1:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "OS";
                break;
            case 1:
                // Giving the class itself instead of a primitive type constant marks the session
                // element as a complex type.
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
