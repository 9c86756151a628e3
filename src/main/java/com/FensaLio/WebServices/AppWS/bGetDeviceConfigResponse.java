/*
 * Holds the reply to a device-config request: a files list plus responseCode and responseDesc. The
 * SoapObject constructor copies each present element into its field, and the KvmSerializable
 * methods expose the three at indexes 0, 1 and 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetDeviceConfigResponse implements KvmSerializable {
    public VectorconfigFile files;
    public String responseCode;
    public String responseDesc;

    public bGetDeviceConfigResponse() {
    }

    ;

    public bGetDeviceConfigResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("files")) {
            SoapObject obj = (SoapObject) soapObject;
            files = new VectorconfigFile (obj);
        }
        // Each code field accepts a SoapPrimitive, turned to text, or a String; any other value
        // type leaves the field null without an error.
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseCode");
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseDesc");
                responseDesc = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                responseDesc = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        // Uses the same index order as getPropertyInfo: files, responseCode, responseDesc. Any
        // other index gives null.
        switch(index){
            case 0:
                return files;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // One per field; ksoap2 reads indexes 0 to 2 when writing the object.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                // files reports VECTOR_CLASS, while the two codes report STRING_CLASS to match the
                // strings that getProperty returns.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "files";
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
