/*
 * Holds the reply to a bin-list request: two lists, bins and cardTypeAccounts, a lastModifiedDate
 * string with its lastModifiedDateSpecified flag, and responseCode and responseDesc. The
 * SoapObject constructor fills each field from the reply when its element is present.
 * getPropertyCount, getPropertyInfo and getProperty expose the six values at indexes 0 to 5 in
 * declaration order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetBinsResponse implements KvmSerializable {
    public VectorbinE bins;
    public VectorcardTypeAccountE cardTypeAccounts;
    public String lastModifiedDate;
    public boolean lastModifiedDateSpecified;
    public String responseCode;
    public String responseDesc;

    public bGetBinsResponse() {
    }

    ;

    /**
     * Fields are read independently. A reply holding only responseCode and responseDesc gives null
     * lists, a null date and a false flag.
     */
    public bGetBinsResponse(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("bins")) {
            // Both list elements are cast to SoapObject and handed whole to their list
            // constructors. A list element in any other form throws ClassCastException, and the
            // fields after it are never read.
            SoapObject obj = (SoapObject) soapObject.getProperty("bins");
            bins = new VectorbinE (obj);
        }
        if (soapObject.hasProperty("cardTypeAccounts")) {
            SoapObject obj = (SoapObject) soapObject.getProperty("cardTypeAccounts");
            cardTypeAccounts = new VectorcardTypeAccountE (obj);
        }
        if (soapObject.hasProperty("lastModifiedDate")) {
            Object obj = soapObject.getProperty("lastModifiedDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("lastModifiedDate");
                lastModifiedDate = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                lastModifiedDate = (String) obj;
            }
        }
        if (soapObject.hasProperty("lastModifiedDateSpecified")) {
            Object obj = soapObject.getProperty("lastModifiedDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("lastModifiedDateSpecified");
                // Only the text true, in any letter case, sets the flag; any other text, such as
                // 1, sets it to false.
                lastModifiedDateSpecified = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                lastModifiedDateSpecified = (Boolean) obj;
            }
        }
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
        switch(index){
            case 0:
                return bins;
            case 1:
                return cardTypeAccounts;
            case 2:
                return lastModifiedDate;
            case 3:
                // The flag is autoboxed to Boolean, so index 3 returns Boolean.FALSE rather than
                // null when the element was absent.
                return lastModifiedDateSpecified;
            case 4:
                return responseCode;
            case 5:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Six matches the six cases below and in getProperty; all three places must change
        // together when a field is added.
        return 6;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        switch(index){
            case 0:
                // The two list indexes, 0 and 1, report ksoap2's VECTOR_CLASS. The scalar indexes
                // report STRING_CLASS or BOOLEAN_CLASS to match the Java type that getProperty
                // returns.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "bins";
                break;
            case 1:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "cardTypeAccounts";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lastModifiedDate";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "lastModifiedDateSpecified";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 5:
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
