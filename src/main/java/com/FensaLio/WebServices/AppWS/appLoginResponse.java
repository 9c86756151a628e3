/*
 * Builds a bLoginResponse with a code and description string from a parsed SOAP reply and exposes
 * all three to ksoap2 by index. The data moves one way: the SoapObject constructor sets the
 * fields, then getProperty and getPropertyInfo report them in the order 0 response, 1 code, 2
 * description. setProperty does not write back.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appLoginResponse implements KvmSerializable {
    
    public bLoginResponse response;
    public String responseCode;
    public String responseDesc;
    
    public appLoginResponse(){
    }
    
    public appLoginResponse(SoapObject soapObject){
        // A null reply means all fields stay null. The same is true for any element the reply
        // lacks.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("response")) {
            // The nested response must be a SoapObject for this cast to succeed. A null value is
            // handed on as null.
            SoapObject child =(SoapObject) soapObject.getProperty("response");
                response = new bLoginResponse(child);
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            // The class is compared exactly with SoapPrimitive, so a subclass falls to the String
            // test. A value of any other type leaves responseCode null.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            }else if (obj!= null && obj instanceof String){
                responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            // Follows the same rule as responseCode. A missing description gives null from
            // getProperty(2).
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }else if (obj!= null && obj instanceof String){
                responseDesc = (String) obj;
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
        return null;
    }
    
    @Override
    public int getPropertyCount() {
        // Equal to the three cases in getProperty and getPropertyInfo. Changing one without the
        // others misaligns what ksoap2 reads.
        return 3;
    }
    
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Writes into the caller's PropertyInfo and never reads properties. An index outside 0 to
        // 2 changes nothing.
        switch(index){
            case 0: 
                info.type = bLoginResponse.class;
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
    
    /**
     * Ignores its arguments, so nothing received this way reaches the fields.
     */
    @Override
    public void setProperty(int index, Object value) {
    }
}
