/*
 * Maps a provider's numeric id and its name between a SOAP element and two fields. The SoapObject
 * constructor fills the fields from named children, and the serializer reads them back by index
 * through getPropertyCount, getPropertyInfo and getProperty. The index order in those methods must
 * agree.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One airtime service provider. Indices 0 to 1 fix the element order.
 */
public class airtimeServiceProviderE implements KvmSerializable {

    public int airtimeServiceProviderId;

    public String airtimeServiceProviderName;

    public airtimeServiceProviderE() {
    }

    /**
     * A null argument or an absent child leaves the defaults in place: 0 for the id and null for
     * the name.
     */
    public airtimeServiceProviderE(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeServiceProviderId")) {
            Object obj = soapObject.getProperty("airtimeServiceProviderId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Text such as "7" parses to 7, while non-numeric or empty text throws
                // NumberFormatException.
                airtimeServiceProviderId = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                // Covers a value that already arrived as a number. A Long outside the int range is
                // cut to its low 32 bits by intValue.
                airtimeServiceProviderId = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("airtimeServiceProviderName")) {
            Object obj = soapObject.getProperty("airtimeServiceProviderName");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                airtimeServiceProviderName = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                airtimeServiceProviderName = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        // Index 0 returns the id boxed as Integer, index 1 returns the name, and any other index
        // returns null.
        switch (index) {
            case 0:
                return airtimeServiceProviderId;
            case 1:
                return airtimeServiceProviderName;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Index 0 is typed INTEGER_CLASS to match the boxed value that getProperty returns for it.
        switch (index) {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "airtimeServiceProviderId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "airtimeServiceProviderName";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
