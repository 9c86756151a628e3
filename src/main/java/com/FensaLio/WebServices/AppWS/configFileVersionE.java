/*
 * Maps a file type and its version number between a ksoap2 SoapObject and two fields. The
 * constructor reads them by name, and the KvmSerializable methods expose them as index 0 and index
 * 1.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The server's version of one reader configuration file type. Indices 0 to 1 fix the element order.
 */
public class configFileVersionE implements KvmSerializable {

    public String type;

    public int version;

    public configFileVersionE() {
    }

    /**
     * A null SoapObject, or a missing child, leaves type null or version 0.
     */
    public configFileVersionE(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("type")) {
            Object obj = soapObject.getProperty("type");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                type = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                type = (String) obj;
            }
        }
        if (soapObject.hasProperty("version")) {
            Object obj = soapObject.getProperty("version");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Non-integer text throws NumberFormatException out of the constructor.
                version = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                version = ((Number) obj).intValue();
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return type;
            case 1:
                return version;
        }
        // Indices other than 0 and 1 give null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the two cases in each switch.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "type";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "version";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
