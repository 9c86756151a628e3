/*
 * Carries a bin-list request: an optional lastModifiedDate string, its lastModifiedDateSpecified
 * flag and the caller's userSessionDetails. The SoapObject constructor reads all three from a
 * parsed message, and the KvmSerializable methods expose them at indexes 0, 1 and 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetBinsRequest implements KvmSerializable {
    public String lastModifiedDate;
    /**
     * A primitive boolean defaults to false, so when this is false, a reader cannot tell an absent
     * element from one that said false.
     */
    public boolean lastModifiedDateSpecified;
    public userSessionDetails userSessionDetails;

    public bGetBinsRequest() {
    }

    ;

    public bGetBinsRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("lastModifiedDate")) {
            Object obj = soapObject.getProperty("lastModifiedDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("lastModifiedDate");
                lastModifiedDate = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                lastModifiedDate = (String) obj;
            }
        }
        if (soapObject.hasProperty("lastModifiedDateSpecified")) {
            Object obj = soapObject.getProperty("lastModifiedDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("lastModifiedDateSpecified");
                // Boolean.parseBoolean returns true only for the text true in any letter case. A
                // primitive reading TRUE sets the flag, while one reading 1, yes or nothing leaves
                // it false.
                lastModifiedDateSpecified = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                // A Boolean value is unboxed; a value of any other type keeps the earlier false.
                lastModifiedDateSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject obj = (SoapObject) soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails (obj);
        }
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return lastModifiedDate;
            case 1:
                // The primitive is autoboxed to a Boolean here, so this index never returns null,
                // even when the element was never read.
                return lastModifiedDateSpecified;
            case 2:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lastModifiedDate";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "lastModifiedDateSpecified";
                break;
            case 2:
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
