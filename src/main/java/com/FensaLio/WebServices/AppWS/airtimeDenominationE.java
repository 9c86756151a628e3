/*
 * Carries one denomination's id, description and amount between Java fields and SOAP. The
 * SoapObject constructor copies each named child into a field, and getPropertyCount,
 * getPropertyInfo and getProperty let the ksoap2 serializer walk the same three values by index.
 * The index-to-name mapping in the last two methods must stay in step, or a value is written under
 * the wrong element name.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One airtime voucher value offered by a service provider. Indices 0 to 2 fix the element order.
 */
public class airtimeDenominationE implements KvmSerializable {

    public String airtimeDenominationId;

    public String airtimeDenominationDescription;

    public int amount;

    public airtimeDenominationE() {
    }

    /**
     * Reads each known child only when it is present. An absent or null child leaves the field at
     * its default: null for the strings and 0 for amount. A null argument yields an object with
     * every field at its default.
     */
    public airtimeDenominationE(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeDenominationId")) {
            Object obj = soapObject.getProperty("airtimeDenominationId");
            // The exact-class test means a subclass of SoapPrimitive matches neither branch, so
            // the field stays unset.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                airtimeDenominationId = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                airtimeDenominationId = (String) obj;
            }
        }
        if (soapObject.hasProperty("airtimeDenominationDescription")) {
            Object obj = soapObject.getProperty("airtimeDenominationDescription");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                airtimeDenominationDescription = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                airtimeDenominationDescription = (String) obj;
            }
        }
        if (soapObject.hasProperty("amount")) {
            Object obj = soapObject.getProperty("amount");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Parses the element text, so "500" gives 500. Text such as "12.50", or an empty
                // element, throws NumberFormatException out of the constructor.
                amount = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                // A Number that is not an int is truncated by intValue, so a Double of 12.9
                // becomes 12.
                amount = ((Number) obj).intValue();
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        // The int amount is autoboxed to Integer, and any index outside 0 to 2 yields null.
        switch (index) {
            case 0:
                return airtimeDenominationId;
            case 1:
                return airtimeDenominationDescription;
            case 2:
                return amount;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // An index outside 0 to 2 leaves info unchanged.
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "airtimeDenominationId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "airtimeDenominationDescription";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amount";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
