/*
 * Pairs a nested "request" object with an "apiCredentials" object and exposes them to ksoap2 as
 * properties 0 and 1. The SoapObject constructor can rebuild both from a parsed element.
 * getProperty and getPropertyInfo must use the same order, and getPropertyCount must report 2 so
 * the serializer visits exactly those indexes.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetTrxHistoryRequest implements KvmSerializable{

        public bGetTrxHistoryRequest request;
        public apiCredentials apiCredentials; 
    
        public appGetTrxHistoryRequest(){ }
        public appGetTrxHistoryRequest(SoapObject soapObject){ 
            // A null element leaves both fields null.
            if (soapObject == null)
                return;
            if (soapObject.hasProperty("request")){
                    // The cast needs a nested SoapObject; a missing child simply leaves the field
                    // null.
                    SoapObject property =(SoapObject) soapObject.getProperty("request");
                    request = new bGetTrxHistoryRequest(property);
            }
            if (soapObject.hasProperty("apiCredentials")){
                    SoapObject property =(SoapObject) soapObject.getProperty("apiCredentials");
                    apiCredentials = new apiCredentials(property);
            }
        }
        public Object getProperty(int index) {
            switch(index){
                case 0:
                    return request;
                case 1:
                    return apiCredentials;
            }
            return null;
        }
        public int getPropertyCount() {
            return 2;
        }
        /**
         * Unknown indexes leave info as it was, matching getProperty's null.
         */
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
            switch(index){
                case 0:
                    info.type = bGetTrxHistoryRequest.class;
                    info.name = "request";
                    break;
                case 1:
                    info.type = apiCredentials.class;
                    info.name = "apiCredentials";
                    break;
            }
        }
        /**
         * Ignores its value; fields change only by direct assignment or the constructor.
         */
        public void setProperty(int index, Object value) {}
}
