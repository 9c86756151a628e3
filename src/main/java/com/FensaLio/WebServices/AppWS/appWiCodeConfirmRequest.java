/*
 * Pairs a request part with apiCredentials for ksoap2 serialization through the KvmSerializable
 * index methods. apiCredentials is converted by its own SoapObject constructor. The request part
 * is instead kept as the raw SoapObject read from the input.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appWiCodeConfirmRequest implements KvmSerializable
    {
            
        public SoapObject request;
        public apiCredentials apiCredentials;
        public appWiCodeConfirmRequest(){}
        
        /**
         * A null argument leaves both fields null. A present request property is cast to
         * SoapObject, which throws ClassCastException on any other type, and is then stored by
         * reference with no conversion.
         */
        public appWiCodeConfirmRequest(SoapObject soapObject)
        {
            if (soapObject == null)
                return;
            if (soapObject.hasProperty("request"))
            {
                SoapObject j = (SoapObject) soapObject.getProperty("request");
                request = j;
            }
            if (soapObject.hasProperty("apiCredentials"))
            {
                SoapObject j =(SoapObject) soapObject.getProperty("apiCredentials");
                apiCredentials = new apiCredentials(j);
            }
        }
       
       
            /**
             * Index 0 yields the stored request SoapObject and index 1 the credentials. Any other
             * index yields null.
             */
            public Object getProperty(int index)
    {
        switch (index) {
            case 0: return request;
            case 1: return apiCredentials;
        }
        return null;
    }
    
    @SuppressWarnings("rawtypes")
        public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info)
    {
                
        
        switch (index) {
            case 0: info.type = bWiCodeConfirmRequest.class;
                info.name = "request";
                break;
            case 1: info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
        }
    }
    
    public int getPropertyCount() {
        return 2;
    }
    
    public void setProperty(int index, Object arg1)
        {
    }
}
