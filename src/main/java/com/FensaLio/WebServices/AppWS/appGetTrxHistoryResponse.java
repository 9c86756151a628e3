/*
 * Turns a SOAP reply into a nested "response" object and the strings "responseCode" and
 * "responseDesc", and exposes them to ksoap2 through KvmSerializable. The parsing constructor does
 * all the reading. The three index methods agree on the order 0 response, 1 responseCode, 2
 * responseDesc. A change to one of them has to be made in all, or names and values will pair
 * wrongly during serialization.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appGetTrxHistoryResponse implements KvmSerializable {
    
    public bGetTrxHistoryResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appGetTrxHistoryResponse(){}
    
    public appGetTrxHistoryResponse(SoapObject soapObject)
    {
        // With a null reply all three fields stay null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response"))
        {
            // A primitive in place of the nested "response" object would make this cast throw
            // ClassCastException.
            SoapObject property =(SoapObject) soapObject.getProperty("response");
            
             response= new bGetTrxHistoryResponse(property);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // The exact class match accepts only a plain SoapPrimitive, taken through toString. A
            // String is used directly, and a null or other value leaves responseCode null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            // responseDesc follows the same rule and otherwise stays null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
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
        // Indexes outside 0 to 2 return null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bGetTrxHistoryResponse.class;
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
