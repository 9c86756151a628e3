/*
 * Holds five text fields of a bank account: holder, number, type, bank name and branch code. The
 * SoapObject constructor copies each one from the element of the same name. The KvmSerializable
 * methods report the fields in the fixed order 0 to 4, so the serializer can write them back.
 * Every field is a String, so reading does no numeric parsing, and account and branch numbers keep
 * any leading zeros.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The merchant's bank account, carried by the user details calls. Indices 0 to 4 fix the element order.
 */
public class bankAccount implements KvmSerializable {

    public String accountHolder;

    public String accountNumber;

    public String accountType;

    public String bankName;

    public String branchCode;

    public bankAccount() {
    }

    /**
     * Absent elements leave their field null, and a null argument returns an object with all five
     * fields null.
     */
    public bankAccount(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("accountHolder")) {
            Object obj = soapObject.getProperty("accountHolder");
            // The exact class test means a SoapPrimitive subclass matches neither branch and
            // leaves accountHolder null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                accountHolder = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                accountHolder = (String) obj;
            }
        }
        if (soapObject.hasProperty("accountNumber")) {
            Object obj = soapObject.getProperty("accountNumber");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // The value is kept as text, so a number such as "0012345" keeps its leading
                // zeros.
                accountNumber = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                accountNumber = (String) obj;
            }
        }
        if (soapObject.hasProperty("accountType")) {
            Object obj = soapObject.getProperty("accountType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                accountType = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                accountType = (String) obj;
            }
        }
        if (soapObject.hasProperty("bankName")) {
            Object obj = soapObject.getProperty("bankName");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                bankName = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                bankName = (String) obj;
            }
        }
        if (soapObject.hasProperty("branchCode")) {
            Object obj = soapObject.getProperty("branchCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                branchCode = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                branchCode = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        // Returns the field for indices 0 to 4 and null for any other index.
        switch (index) {
            case 0:
                return accountHolder;
            case 1:
                return accountNumber;
            case 2:
                return accountType;
            case 3:
                return bankName;
            case 4:
                return branchCode;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 5;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Each case sets STRING_CLASS, matching the String values that getProperty returns. An
        // unknown index leaves info as it was passed in.
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "accountHolder";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "accountNumber";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "accountType";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "bankName";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "branchCode";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
