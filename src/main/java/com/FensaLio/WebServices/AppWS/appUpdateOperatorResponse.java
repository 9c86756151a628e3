/*
 * Holds the reply to an operator update: a nested bUpdateOperatorResponse and the two strings
 * responseCode and responseDesc. The SoapObject constructor fills each field only if the node
 * carries a property of that name, so missing ones stay null. The KvmSerializable methods expose
 * the fields at positions 0 to 2 in one fixed order, which getProperty, getPropertyInfo and
 * getPropertyCount must all keep.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appUpdateOperatorResponse  implements KvmSerializable {

    public bUpdateOperatorResponse response;

    public String responseCode;

    public String responseDesc;

    public appUpdateOperatorResponse() {
    }

    public appUpdateOperatorResponse(SoapObject soapObject) {
        // With a null node, nothing is read and all three fields stay null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // The cast assumes a complex child; a primitive value throws ClassCastException, and a
            // null value is passed on as null.
            SoapObject property = (SoapObject) soapObject.getProperty("response");

                response = new bUpdateOperatorResponse(property);
        }
        if (soapObject.hasProperty("responseCode")) {
            // A value whose exact class is SoapPrimitive yields its toString text; for example, a
            // wrapped "00" becomes "00". A String is taken as it is, and any other type leaves
            // responseCode null.
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            // responseDesc is handled exactly like responseCode.
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseDesc = (String)obj;
            }
        }
    }
    @Override
    public Object getProperty(int index) {
                // The positions here must line up with getPropertyInfo. Indexes past 2 return
                // null.
                switch(index){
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
        // Reports three positions, one for each case in getProperty and getPropertyInfo.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // The name and type set for each index match the field returned at that index. An
                // unknown index leaves info untouched.
                switch(index){
                    case 0:
                        info.type = bUpdateOperatorResponse.class;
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
                    default:break;
                }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

    public String getInnerText() {

        return null;
    }

    public void setInnerText(String text) {
    }
}
