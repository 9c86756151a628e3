/*
 * Builds the redeem request for a WiCode payment: a code, an integer amount, contact and merchant
 * identifiers, a description, a basket of transaction lines, a user reference, session details and
 * a VAT flag. Callers either set the public fields or rebuild the object from a SoapObject. The
 * serializer then gets 10 from getPropertyCount and, for each index 0 to 9, reads the name and
 * type from getPropertyInfo and the value from getProperty. Adding a field means adding a case to
 * both switches and raising the count at the same time.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Request body for the WiCode redeem call. Indices 0 to 9 fix the element order.
 */
public class bWiCodeRedeemRequest implements KvmSerializable {

    public String wiCode;

    public int amount;

    public String email;

    public long merchantId;

    public String mobileNr;

    public String tranDescription;

    public VectortransactionBasketE transactionBasket;

    public String userRef;

    public userSessionDetails userSessionDetails;

    public boolean vatIncluded;

    public bWiCodeRedeemRequest() {
    }

    /**
     * Each field is read only when its element exists, so absent elements keep the Java defaults:
     * null, 0, 0L or false. A null argument returns with every field at its default.
     */
    public bWiCodeRedeemRequest(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("wiCode")) {
            Object obj = soapObject.getProperty("wiCode");
            // The exact-class comparison skips SoapPrimitive subclasses, which then match neither
            // branch and leave wiCode unset.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                wiCode = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                wiCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("amount")) {
            Object obj = soapObject.getProperty("amount");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Integer.parseInt reads the element text, so "2500" gives 2500. Text above
                // 2147483647, or text with a decimal point, throws NumberFormatException and no
                // request object is produced.
                amount = Integer.parseInt(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                amount = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("email")) {
            Object obj = soapObject.getProperty("email");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                email = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                email = (String) obj;
            }
        }
        if (soapObject.hasProperty("merchantId")) {
            Object obj = soapObject.getProperty("merchantId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // merchantId is a long, so Long.parseLong accepts ids beyond the int range; for
                // example, "3000000000" parses to 3000000000.
                merchantId = Long.parseLong(primitive.toString());
            } else if (obj != null && obj instanceof Number) {
                merchantId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("mobileNr")) {
            Object obj = soapObject.getProperty("mobileNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                mobileNr = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                mobileNr = (String) obj;
            }
        }
        if (soapObject.hasProperty("tranDescription")) {
            Object obj = soapObject.getProperty("tranDescription");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                tranDescription = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                tranDescription = (String) obj;
            }
        }
        // The basket is cast to SoapObject and handed to the VectortransactionBasketE constructor,
        // which reads the individual items. A primitive in this slot throws ClassCastException.
        if (soapObject.hasProperty("transactionBasket")) {
            SoapObject child = (SoapObject) soapObject.getProperty("transactionBasket");
            transactionBasket = new VectortransactionBasketE(child);
        }
        if (soapObject.hasProperty("userRef")) {
            Object obj = soapObject.getProperty("userRef");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                userRef = primitive.toString();
            } else if (obj != null && obj instanceof String) {
                userRef = (String) obj;
            }
        }
        // The session details are read by the userSessionDetails constructor from the child
        // object. A non-SoapObject child fails the cast.
        if (soapObject.hasProperty("userSessionDetails")) {
            SoapObject child = (SoapObject) soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(child);
        }
        if (soapObject.hasProperty("vatIncluded")) {
            Object obj = soapObject.getProperty("vatIncluded");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive = (SoapPrimitive) obj;
                // Boolean.parseBoolean gives true only for "true" in any letter case. Text such as
                // "1", "yes" or an empty string gives false, without an exception.
                vatIncluded = Boolean.parseBoolean(primitive.toString());
            } else if (obj != null && obj instanceof Boolean) {
                vatIncluded = (Boolean) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index) {
        // Primitive fields come back autoboxed as Integer, Long or Boolean, and indices outside 0
        // to 9 return null.
        switch (index) {
            case 0:
                return wiCode;
            case 1:
                return amount;
            case 2:
                return email;
            case 3:
                return merchantId;
            case 4:
                return mobileNr;
            case 5:
                return tranDescription;
            case 6:
                return transactionBasket;
            case 7:
                return userRef;
            case 8:
                return userSessionDetails;
            case 9:
                return vatIncluded;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 10;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "wiCode";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amount";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            // merchantId uses Long.class rather than a PropertyInfo constant, matching the Long
            // that getProperty boxes at index 3.
            case 3:
                info.type = Long.class;
                info.name = "merchantId";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "mobileNr";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDescription";
                break;
            // VECTOR_CLASS marks the basket for the serializer as a vector-valued property rather
            // than a single scalar.
            case 6:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "transactionBasket";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "userRef";
                break;
            case 8:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            case 9:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "vatIncluded";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
