/*
 * Holds the reply to a WiCode redeem. It carries a message, an approved amount with a separate
 * flag, an authorisation number, code and description, a tender type, a long transaction id, a
 * transaction type, and a response code and description. The SoapObject constructor copies each
 * reply element that is present into its field. The KvmSerializable methods expose the same eleven
 * values at indices 0 to 10, so the object can also be serialized. String fields stay null when
 * the matching element is absent, so readers need to allow for null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Reply body of the WiCode redeem call. Indices 0 to 10 fix the element order.
 */
public class bWiCodeRedeemResponse implements KvmSerializable {

    public String message;

    public int amountApproved;

    public boolean amountApprovedSpecified;

    public String authNr;

    public String authResponseCode;

    public String authResponseDesc;

    public String tenderType;

    public long tranId;

    public String tranType;

    public String responseCode;

    public String responseDesc;

    public bWiCodeRedeemResponse() {
    }

    /**
     * A missing or null element leaves its field at null, 0, 0L or false. A null soapObject
     * returns a reply with every field at its default.
     */
    public bWiCodeRedeemResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("message")) {
            Object obj = soapObject.getProperty("message");
            // Only an object whose class is exactly SoapPrimitive takes the first branch. A
            // subclass also fails the String test, so message stays null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                message = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                message = (String) obj;
            }
        }
        if (soapObject.hasProperty("amountApproved")) {
            Object obj = soapObject.getProperty("amountApproved");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Parses the approved amount as an int, so "1500" gives 1500. Empty or decimal
                // text throws NumberFormatException, which aborts the constructor before later
                // fields such as authNr are read, and no reply object is produced.
                amountApproved = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                amountApproved = ((Number) obj).intValue();
            }
        }
        // Read independently of amountApproved. Both values are copied as received, and nothing
        // here ties one to the other.
        if (soapObject.hasProperty("amountApprovedSpecified")) {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Only "true" in any letter case gives true. Any other text, including "1", gives
                // false.
                amountApprovedSpecified = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                amountApprovedSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("authNr")) {
            Object obj = soapObject.getProperty("authNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                authNr = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                authNr = (String) obj;
            }
        }
        if (soapObject.hasProperty("authResponseCode")) {
            Object obj = soapObject.getProperty("authResponseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                authResponseCode = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                authResponseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("authResponseDesc")) {
            Object obj = soapObject.getProperty("authResponseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                authResponseDesc = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                authResponseDesc = (String) obj;
            }
        }
        if (soapObject.hasProperty("tenderType")) {
            Object obj = soapObject.getProperty("tenderType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                tenderType = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                tenderType = (String) obj;
            }
        }
        if (soapObject.hasProperty("tranId")) {
            Object obj = soapObject.getProperty("tranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // tranId is a long: "9876543210" parses to 9876543210, which would overflow an
                // int.
                tranId = Long.parseLong(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                // A Number value is converted with longValue, so a Double of 42.7 becomes 42.
                tranId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("tranType")) {
            Object obj = soapObject.getProperty("tranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                tranType = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                tranType = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                responseDesc = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                responseDesc = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        // The index order here is the order of the serialized elements. It must match the names
        // assigned in getPropertyInfo case by case, and indices above 10 return null.
        switch (index) {
            case 0:
                return message;
            case 1:
                return amountApproved;
            case 2:
                return amountApprovedSpecified;
            case 3:
                return authNr;
            case 4:
                return authResponseCode;
            case 5:
                return authResponseDesc;
            case 6:
                return tenderType;
            case 7:
                return tranId;
            case 8:
                return tranType;
            case 9:
                return responseCode;
            case 10:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 11;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "message";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            // BOOLEAN_CLASS matches the Boolean boxed from amountApprovedSpecified at index 2.
            case 2:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authNr";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseCode";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseDesc";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tenderType";
                break;
            case 7:
                // tranId is declared as Long.class, matching the Long that getProperty boxes at
                // index 7.
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
