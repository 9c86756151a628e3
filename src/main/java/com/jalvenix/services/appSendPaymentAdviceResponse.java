/*
 * Maps a SOAP element with response, responseCode and responseDesc children onto fields and
 * exposes them to ksoap2 as properties 0, 1 and 2. The nested response element is passed to the
 * bSendPaymentAdviceResponse constructor, which reads sendPaymentAdviceRes plus its own
 * responseCode and responseDesc in the same pattern, so both levels carry a code and a
 * description. getPropertyCount returns 3, and getProperty and getPropertyInfo must list the
 * fields in that same index order for ksoap2 to match values with names and types.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appSendPaymentAdviceResponse implements KvmSerializable {
    public bSendPaymentAdviceResponse response;
    public String responseCode;
    public String responseDesc;

    public appSendPaymentAdviceResponse() {}

    /**
     * With a null argument the object stays empty; otherwise each field is filled only if its
     * child is present, so missing children stay null.
     */
    public appSendPaymentAdviceResponse(SoapObject __soap) {

        if (__soap == null)
            return;

        if (__soap.hasProperty("response")) {
            SoapObject property = (SoapObject) __soap.getProperty("response");
            response = new bSendPaymentAdviceResponse(property);
        }
        if (__soap.hasProperty("responseCode")) {
            Object obj = __soap.getProperty("responseCode");
            // Only a value whose class is exactly SoapPrimitive is turned into text with toString,
            // a String is used directly, and anything else, including null, leaves responseCode
            // null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
                responseCode = ((SoapPrimitive) obj).toString();
            else if (obj != null && obj instanceof String)
                responseCode = (String) obj;
        }
        if (__soap.hasProperty("responseDesc")) {
            Object obj = __soap.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
                responseDesc = ((SoapPrimitive) obj).toString();
            else if (obj != null && obj instanceof String)
                responseDesc = (String) obj;
        }
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return response;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

        switch (index) {
            case 0:
                info.type = bSendPaymentAdviceResponse.class;
                info.name = "response";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {

    }
}
