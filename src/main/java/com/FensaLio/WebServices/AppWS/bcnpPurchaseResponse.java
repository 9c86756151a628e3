/*
 * Maps the card-not-present purchase reply between a ksoap2 SoapObject and typed fields. The
 * SoapObject constructor copies each named child into its field. The KvmSerializable methods
 * expose the same six fields by index. getProperty, getPropertyInfo and getPropertyCount must
 * agree on order and count, so adding a field means a new case in both switches and a higher
 * count.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Reply body of the card-not-present purchase call. Indices 0 to 5 fix the element order.
 */
public class bcnpPurchaseResponse implements KvmSerializable {

    public int amountApproved;

    public boolean amountApprovedSpecified;

    public long tranId;

    public String tranType;

    public String responseCode;

    public String responseDesc;

    /**
     * Leaves every field at its Java default: 0, false, 0L and null.
     */
    public bcnpPurchaseResponse() {
    }

    /**
     * Each property is read only when present and non-null; otherwise the field keeps its default,
     * so a reply without responseDesc leaves it null. A SoapPrimitive is parsed from its text, and
     * any other value is taken only if it already has the field's type.
     */
    public bcnpPurchaseResponse(SoapObject soapObject) {
        // A null SoapObject gives an object with all defaults instead of an exception.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("amountApproved")) {
            Object obj = soapObject.getProperty("amountApproved");
            // The exact class test sends a subclass of SoapPrimitive to the instanceof branch,
            // where it is not a Number and is skipped.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // parseInt throws NumberFormatException for text that is not a whole int, such as
                // 12.50 or an empty element, and the exception leaves the constructor.
                amountApproved = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                amountApproved = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("amountApprovedSpecified")) {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // parseBoolean gives true only for the text true in any letter case, so 1 or yes
                // give false.
                amountApprovedSpecified = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                amountApprovedSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("tranId")) {
            Object obj = soapObject.getProperty("tranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // parseLong accepts ids beyond the int range, such as 3000000000.
                tranId = Long.parseLong(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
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

    /**
     * Boxes the field at the index: int becomes Integer, boolean becomes Boolean and long becomes
     * Long.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return amountApproved;
            case 1:
                return amountApprovedSpecified;
            case 2:
                return tranId;
            case 3:
                return tranType;
            case 4:
                return responseCode;
            case 5:
                return responseDesc;
        }
        // Indices outside 0 to 5 give null rather than an exception.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the cases in both switches, or ksoap2 will skip fields or read null for them.
        return 6;
    }

    /**
     * Writes the name and type for the index into info, and an unknown index leaves info
     * unchanged. The properties table is not used.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 2:
                // Long.class matches the boxed Long that getProperty returns for index 2.
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
