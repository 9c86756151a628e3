/*
 * Reads a SOAP reply into a bSetTrxSignatureResponse and two strings, then hands the same three
 * values back to ksoap2 by index. Parsing happens once, in the SoapObject constructor. A property
 * missing from the node leaves its field null. Index 0 is response, 1 is responseCode and 2 is
 * responseDesc in both getProperty and getPropertyInfo, and getPropertyCount reports three.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appSetTrxSignatureResponse  implements KvmSerializable {

    public bSetTrxSignatureResponse response;

    public String responseCode;

    public String responseDesc;

    public appSetTrxSignatureResponse() {
    }

    public appSetTrxSignatureResponse(SoapObject soapObject) {
        // Without this guard, the hasProperty calls below would throw NullPointerException on a
        // null node.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // This expects a complex child; the cast throws ClassCastException if the node holds a
            // primitive under this name.
            SoapObject property = (SoapObject) soapObject.getProperty("response");

                response = new bSetTrxSignatureResponse(property);
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            // The value is turned into text: a SoapPrimitive gives its toString and a String is
            // taken directly. Any other type is ignored. For example, a SoapPrimitive wrapping "0"
            // becomes the responseCode "0".
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            // responseDesc follows the same rule, so a value of an unrecognised type leaves it
            // null.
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
                switch(index){
                    case 0:
                        return response;
                    case 1:
                        return responseCode;
                    case 2:
                        return responseDesc;
                }
        // Indexes beyond 2 end up here and yield null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // An index outside 0 to 2 reaches the default case and leaves info unchanged.
                switch(index){
                    case 0:
                        info.type = bSetTrxSignatureResponse.class;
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

}
