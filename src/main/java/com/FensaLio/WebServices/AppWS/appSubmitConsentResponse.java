/*
 * Wraps the reply to a consent submission: a nested bSubmitConsentResponse and the two strings
 * responseCode and responseDesc. The constructor reads a SoapObject and fills each field only when
 * the node has a property of that name. The KvmSerializable methods then present those fields to
 * ksoap2 as positions 0, 1 and 2, and the three methods have to stay in step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appSubmitConsentResponse  implements KvmSerializable {

    public bSubmitConsentResponse response;

    public String responseCode;

    public String responseDesc;

    public appSubmitConsentResponse() {
    }

    public appSubmitConsentResponse(SoapObject soapObject) {
        // On a null node every field stays null, the same as with the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // The child is cast to SoapObject, so a primitive sent under the name response throws
            // ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("response");

                response = new bSubmitConsentResponse(property);
        }
        if (soapObject.hasProperty("responseCode")) {
            // Two shapes are accepted. An object whose exact class is SoapPrimitive is converted
            // with toString; for example, one wrapping "OK" becomes "OK". A plain String is stored
            // as it is. Null or any other type leaves responseCode null.
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            // The same conversion applies to responseDesc.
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
                // The order here (response, responseCode, responseDesc) must match
                // getPropertyInfo. An index past 2 returns null.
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
        // This count must equal the number of indexes answered in getProperty and getPropertyInfo.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // Each case names the field that getProperty returns at that index, with the type
                // ksoap2 should use for it. The default case leaves info unchanged.
                switch(index){
                    case 0:
                        info.type = bSubmitConsentResponse.class;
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
