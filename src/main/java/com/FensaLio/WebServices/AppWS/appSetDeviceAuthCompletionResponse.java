/*
 * Carries a SOAP reply in three public fields: a nested bDeviceAuthCompletionResponse and the
 * strings responseCode and responseDesc. The SoapObject constructor copies in whichever of those
 * named properties the node has and leaves the others null. getProperty, getPropertyInfo and
 * getPropertyCount describe the same fields by position 0 to 2, and ksoap2 relies on the three
 * agreeing on that order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appSetDeviceAuthCompletionResponse  implements KvmSerializable {

    public bDeviceAuthCompletionResponse response;

    public String responseCode;

    public String responseDesc;

    public appSetDeviceAuthCompletionResponse() {
    }

    public appSetDeviceAuthCompletionResponse(SoapObject soapObject) {
        // A null node returns at once, which gives the same all-null object as the no-argument
        // constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // The cast needs the child to be a complex node, so a primitive value here throws
            // ClassCastException. A null child is passed on to the nested constructor as null.
            SoapObject property = (SoapObject) soapObject.getProperty("response");

                response = new bDeviceAuthCompletionResponse(property);
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            // This branch is taken only when the value's exact class is SoapPrimitive, and its
            // text is read through toString. A plain String is used as it is. Any other value, or
            // null, leaves responseCode null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            // responseDesc is converted by the same two-branch rule as responseCode.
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
                    // Any index other than 0, 1 or 2 falls out of the switch and yields null.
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
        // This count must match the indexes handled in getProperty and getPropertyInfo, so adding
        // a field means changing all three methods.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // The name and type set for each index describe the value that getProperty returns
                // at that same index.
                switch(index){
                    case 0:
                        info.type = bDeviceAuthCompletionResponse.class;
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
