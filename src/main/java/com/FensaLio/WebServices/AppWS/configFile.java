/*
 * Maps one reader configuration file between a ksoap2 SoapObject and four typed fields. The
 * constructor copies each child by name. The KvmSerializable methods expose the fields by index in
 * the same order, so their switches and getPropertyCount must change together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One reader configuration file: type, version, base64 data and the hex SHA-1 check of the data. Indices 0 to 3 fix the element order.
 */
public class configFile implements KvmSerializable {

    public String type;

    public int version;

    public String data;

    public String check;

    public configFile() {
    }

    /**
     * Missing or null children keep their defaults, so version stays 0 and the three strings stay
     * null. A null SoapObject returns an object with all defaults.
     */
    public configFile(SoapObject soapObject) {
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
                // Text that is not a whole int throws NumberFormatException out of the
                // constructor.
                version = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                version = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("data")) {
            Object obj = soapObject.getProperty("data");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // data and check are stored as the text received, and nothing here decodes them or
                // compares them.
                data = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                data = (String) obj;
            }
        }
        if (soapObject.hasProperty("check")) {
            Object obj = soapObject.getProperty("check");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                check = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                check = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return type;
            case 1:
                // version comes back boxed as Integer.
                return version;
            case 2:
                return data;
            case 3:
                return check;
        }
        // Any index outside 0 to 3 gives null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the four cases in each switch.
        return 4;
    }

    /**
     * An unknown index leaves info unchanged, and the properties table is not read.
     */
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
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "data";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "check";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
