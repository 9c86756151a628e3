/*
 * Reads a password-update reply from a SoapObject into a nested bUpdatePasswordResponse and the
 * strings responseCode and responseDesc. Each field is set only when the node has a property of
 * that name. getProperty and getPropertyInfo list the fields in the order response, responseCode,
 * responseDesc, and getPropertyCount reports three, so a new field must be added to all three.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appUpdatePasswordResponse  implements KvmSerializable {

    public bUpdatePasswordResponse response;

    public String responseCode;

    public String responseDesc;

    public appUpdatePasswordResponse() {
    }

    public appUpdatePasswordResponse(SoapObject soapObject) {
        // A null node returns early and leaves every field null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // The cast requires a complex child; a primitive under this name throws
            // ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("response");

                response = new bUpdatePasswordResponse(property);
        }
        if (soapObject.hasProperty("responseCode")) {
            // This accepts either an object whose exact class is SoapPrimitive, read through
            // toString so that a wrapped "0" gives "0", or a plain String. Any other value leaves
            // responseCode null.
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            // responseDesc is converted by the same rule as responseCode.
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseDesc = (String)obj;
            }
        }
    }
    @Override
    public Object getProperty(int index) {
                // An index beyond 2 falls through to the null return.
                switch(index){
                    case 0:
                        return response;
                    case 1:
                        return responseCode;
                    case 2:
                        return responseDesc;
                }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // The name and type filled in for each index match the field that getProperty
                // returns there. An unknown index leaves info unchanged.
                switch(index){
                    case 0:
                        info.type = bUpdatePasswordResponse.class;
                        info.name = "response";
                        break;
                    case 1:
                        info.type = PropertyInfo.STRING_CLASS;
                        info.name = "responseCode";
                        break;
                    case 2:
                        info.type = PropertyInfo.STRING_CLASS;
                        info.name = "responseDesc";
                        break;
                    default:break;
                }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
