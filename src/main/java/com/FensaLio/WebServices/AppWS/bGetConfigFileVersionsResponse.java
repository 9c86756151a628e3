/*
 * Holds the reply to a config-file-versions query: a configVersions list plus responseCode and
 * responseDesc. The SoapObject constructor fills the fields from the parsed reply, and the
 * KvmSerializable methods expose them at indexes 0, 1 and 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetConfigFileVersionsResponse implements KvmSerializable {
    public VectorconfigFileVersionE configVersions;
    public String responseCode;
    public String responseDesc;

    public bGetConfigFileVersionsResponse() {
    }

    ;

    public bGetConfigFileVersionsResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("configVersions")) {
            SoapObject obj = (SoapObject) soapObject;
            configVersions = new VectorconfigFileVersionE (obj);
        }
        // Both codes are read as text. A SoapPrimitive goes through toString and a String is kept
        // as is; any other type leaves the field null without an error.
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
        // Returns the fields in the same index order that getPropertyInfo names them; an index
        // outside 0 to 2 gives null.
        switch(index){
            case 0:
                return configVersions;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Three, one per field, so ksoap2 asks getPropertyInfo and getProperty for indexes 0, 1
        // and 2 only.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                // configVersions reports ksoap2's VECTOR_CLASS, while the two codes report
                // STRING_CLASS to match the strings that getProperty returns.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "configVersions";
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
