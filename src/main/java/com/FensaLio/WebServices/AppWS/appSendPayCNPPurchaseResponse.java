package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Turns a purchase SOAP reply into a typed bSendPayCNPPurchaseResponse plus the strings
 * responseCode and responseDesc, and describes those fields to ksoap2 through KvmSerializable. The
 * SoapObject constructor reads each element that hasProperty finds. The indexed methods all use 0
 * for response, 1 for responseCode and 2 for responseDesc, so the object serializes in that order.
 * Any new field has to go into all three methods at the same index.
 */
public class appSendPayCNPPurchaseResponse implements KvmSerializable{

    public bSendPayCNPPurchaseResponse response;

    public String responseCode;

    public String responseDesc;

    public appSendPayCNPPurchaseResponse()
    {
    }

    /**
     * Returns early on null, leaving all fields null; elements not found leave their fields null.
     */
    public appSendPayCNPPurchaseResponse(SoapObject soapObject)
    {
        if (soapObject==null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // Throws ClassCastException if the "response" value is any type other than SoapObject.
            SoapObject property=(SoapObject) soapObject.getProperty("response");
                response = new bSendPayCNPPurchaseResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // Only an object of exactly class SoapPrimitive is converted with toString; a String
            // is kept as is, and any other type leaves responseCode null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            // Follows the same rule as responseCode: an exact SoapPrimitive or a String sets the
            // field, anything else leaves it null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseDesc = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int i) {
        // Indexes outside 0 to 2 return null; the order mirrors getPropertyInfo.
        switch(i){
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
        // ksoap2 asks for indexes 0 to 2 from this count, so it must match both switches.
        return 3;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info) {
        // Sets name and class per index for ksoap2; an unknown index leaves info as passed in.
        switch(propertyIndex){
            case 0:
                info.type = bSendPayCNPPurchaseResponse.class;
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
            default: break;
        }
    }

    public String getInnerText(){
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
    }

    public void setInnerText(String s){

    }

}
