/*
 * Reads a test reply from a SoapObject into a nested bTestResponse and the two strings
 * responseCode and responseDesc. A property missing from the node leaves its field null.
 * getProperty and getPropertyInfo use the same order, 0 for response, 1 for responseCode and 2 for
 * responseDesc, and getPropertyCount reports three so that ksoap2 walks exactly those positions.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appTestResponse  implements KvmSerializable {

    public bTestResponse response;

    public String responseCode;

    public String responseDesc;

    public appTestResponse() {
    }

    public appTestResponse(SoapObject soapObject) {
        // This guard stops the hasProperty calls below from running on a null node, so every field
        // stays null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // The cast needs a complex child; a primitive value here throws ClassCastException.
            SoapObject property = (SoapObject) soapObject.getProperty("response");

                response = new bTestResponse(property);
        }
        if (soapObject.hasProperty("responseCode")) {
            // A value whose exact class is SoapPrimitive is read through toString, so one holding
            // "1" gives "1". A plain String is copied in. Anything else leaves responseCode null.
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            } else if (obj != null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            // responseDesc is converted by the same rule.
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
                // An index beyond 2 falls out of the switch and returns null.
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
        // This count must match the indexes handled in the other two KvmSerializable methods.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // Each index gets the name and type of the field that getProperty returns for it.
                // An unknown index leaves info untouched.
                switch(index){
                    case 0:
                        info.type = bTestResponse.class;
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
