/*
 * Turns a ksoap2 SoapObject into three fields. The nested response is built as a
 * bWiCodeConfirmResponse, and responseCode and responseDesc are taken as strings. The same fields
 * are offered back through the KvmSerializable methods. The order of the three fields is fixed at
 * response, responseCode, responseDesc in both getProperty and getPropertyInfo, and
 * getPropertyCount returns 3 to match it.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class appWiCodeConfirmResponse implements KvmSerializable
    {
            
        public bWiCodeConfirmResponse response;
        public String responseCode;
        public String responseDesc;
        public appWiCodeConfirmResponse(){}
        
        /**
         * Returns early on null, so every field stays null. Otherwise each field is filled only if
         * its property is present. The response property must be a SoapObject, or the cast throws
         * ClassCastException.
         */
        public appWiCodeConfirmResponse(SoapObject soapObject)
        {
            if (soapObject == null)
                return;
            if (soapObject.hasProperty("response"))
            {
                SoapObject j =(SoapObject) soapObject.getProperty("response");
                response = new bWiCodeConfirmResponse(j);
            }
            if (soapObject.hasProperty("responseCode"))
            {
                Object obj = soapObject.getProperty("responseCode");
                // The SoapPrimitive branch needs an exact class match and uses toString for the
                // text. The String branch takes the value directly. Null or any other type skips
                // both branches, and responseCode stays null.
                if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("responseCode");
                    responseCode = j.toString();
                }else if (obj!= null && obj instanceof String){
                    responseCode = (String) obj;
                }
            }
            if (soapObject.hasProperty("responseDesc"))
            {
                Object obj = soapObject.getProperty("responseDesc");
                if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("responseDesc");
                    responseDesc = j.toString();
                }else if (obj!= null && obj instanceof String){
                    responseDesc = (String) obj;
                }
            }
        }
       
       
            public Object getProperty(int index)
    {
        switch (index) {
            case 0: return response;
            case 1: return responseCode;
            case 2: return responseDesc;
        }
        return null;
    }
    
    /**
     * The arg1 table is ignored. Indices beyond 2 leave info as it was.
     */
    @SuppressWarnings("rawtypes")
        public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
                
        
        switch (index) {
            case 0: info.type = bWiCodeConfirmResponse.class;
                info.name = "response";
                break;
            case 1: info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2: info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }
    
    public int getPropertyCount() {
        return 3;
    }
    
    public void setProperty(int index, Object arg1)
        {
    }
}
