/*
 * Maps one BIN table row between a ksoap2 SoapObject and three typed fields. The constructor reads
 * each child by name. getProperty and getPropertyInfo expose the fields by index in the same
 * order, and getPropertyCount must equal the number of cases.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * A BIN table row: card number prefix, PAN length and card type. Indices 0 to 2 fix the element order.
 */
public class binE implements KvmSerializable {

    public String bin;

    public int panLength;

    public String cardType;

    public binE() {
    }

    /**
     * An absent, null or differently typed child keeps the field's default, and a null SoapObject
     * leaves all three at their defaults.
     */
    public binE(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("bin")) {
            Object obj = soapObject.getProperty("bin");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                bin = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                bin = (String) obj;
            }
        }
        if (soapObject.hasProperty("panLength")) {
            Object obj = soapObject.getProperty("panLength");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Non-numeric text such as 16a throws NumberFormatException out of the
                // constructor.
                panLength = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                panLength = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("cardType")) {
            Object obj = soapObject.getProperty("cardType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                cardType = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                cardType = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return bin;
            case 1:
                return panLength;
            case 2:
                return cardType;
        }
        // Any index other than 0, 1 or 2 gives null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    /**
     * An unknown index leaves info untouched, and the properties table is ignored.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "bin";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "panLength";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "cardType";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
