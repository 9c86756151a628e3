/*
 * KvmSerializable bean for a tender, readable from a ksoap2 SoapObject and writable by ksoap2
 * through index-based accessors. The constructor pulls each field by name, while getProperty and
 * getPropertyInfo share one index order, from 0 for amount to 4 for type, which fixes the element
 * order on output. setProperty ignores values, so building from a response goes through the
 * SoapObject constructor.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * SOAP complex type TenderType: amount, reference, pan, account and type.
 */
public class TenderType implements KvmSerializable {
    // Fields
    public AmountType amount;
    public String reference;
    public String pan;
    public String account;
    public String type;

    // Constructor
    public TenderType() {
    }

    public TenderType(
            SoapObject inObj) {
        // A null source leaves every field null, the same as the empty constructor.
        if (inObj == null)
            return;
        SoapObject j = null;
        if (inObj.hasProperty("amount")) {
            // The amount child must be a SoapObject; any other value makes this cast throw
            // ClassCastException.
            j = (SoapObject) inObj.getProperty("amount");
            amount = new AmountType(j);
        }
        if (inObj.hasProperty("reference")) {
            Object j_reference = inObj.getProperty("reference");
            // Only an exact SoapPrimitive or a String is kept, so a reference arriving as a
            // SoapPrimitive with text 123 becomes "123", while a nested object or null leaves
            // reference null; pan, account and type below follow the same rule.
            if (j_reference != null && j_reference.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j_reference_type = (SoapPrimitive) j_reference;
                reference = j_reference_type.toString();
            } else if (j_reference != null && j_reference instanceof String) {
                reference = (String) j_reference;
            }
        }
        if (inObj.hasProperty("pan")) {
            Object j_pan = inObj.getProperty("pan");
            if (j_pan != null && j_pan.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j_pan_type = (SoapPrimitive) j_pan;
                pan = j_pan_type.toString();
            } else if (j_pan != null && j_pan instanceof String) {
                pan = (String) j_pan;
            }
        }
        if (inObj.hasProperty("account")) {
            Object j_account = inObj.getProperty("account");
            if (j_account != null && j_account.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j_account_type = (SoapPrimitive) j_account;
                account = j_account_type.toString();
            } else if (j_account != null && j_account instanceof String) {
                account = (String) j_account;
            }
        }
        if (inObj.hasProperty("type")) {
            Object j_type = inObj.getProperty("type");
            if (j_type != null && j_type.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j_type_type = (SoapPrimitive) j_type;
                type = j_type_type.toString();
            } else if (j_type != null && j_type instanceof String) {
                type = (String) j_type;
            }
        }
    }

    public Object getProperty(int propertyIndex) {
        Object result = null;
        switch (propertyIndex) {
            case 0:
                result = amount;
                break;
            case 1:
                result = reference;
                break;
            case 2:
                result = pan;
                break;
            case 3:
                result = account;
                break;
            case 4:
                result = type;
                break;
        }
        return result;
    }

    public int getPropertyCount() {
        // Must match the number of cases in getProperty and getPropertyInfo, so a new field needs
        // all three changed together.
        return 5;
    }

    /**
     * Values ksoap2 passes in are dropped, so the fields stay as they were.
     */
    public void setProperty(int arg0, Object arg1) {
        // nothing to do
    }

    /**
     * Index 0 is typed as AmountType so ksoap2 writes it as a nested element; indices past 4 leave
     * info unchanged.
     */
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        switch (propertyIndex) {
            case 0:
                info.type = AmountType.class;
                info.name = "amount";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "reference";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "pan";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "account";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "type";
                break;
            default:
                break;
        }
    }
}
