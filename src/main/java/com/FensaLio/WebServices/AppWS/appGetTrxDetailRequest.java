/*
 * Holds a nested "request" object and an "apiCredentials" object and presents them to ksoap2 as
 * two indexed properties. The second constructor rebuilds both from a parsed SoapObject. The
 * KvmSerializable methods report them in the order 0 request, 1 apiCredentials. getProperty,
 * getPropertyInfo and the count of 2 in getPropertyCount must change together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetTrxDetailRequest implements KvmSerializable {
    
        public bGetTrxDetailRequest request;
        public apiCredentials apiCredentials;
        public appGetTrxDetailRequest()
        { }
        public appGetTrxDetailRequest(SoapObject soapObject)
        { 
                // A null element gives an object whose two fields stay null.
                if (soapObject == null)
                    return;
                if (soapObject.hasProperty("request"))
                	{
                            // Each present child must be a SoapObject or the cast throws; an
                            // absent child leaves its field null.
                            SoapObject property =(SoapObject) soapObject.getProperty("request");
                            request = new bGetTrxDetailRequest(property);
                    }
                if (soapObject.hasProperty("apiCredentials"))
                	{
                            SoapObject property =(SoapObject) soapObject.getProperty("apiCredentials");
                            apiCredentials = new apiCredentials(property);
                    }
        }
        @Override
        public Object getProperty(int index) 
        {
                switch(index){
                case 0:
                        return request;
                case 1:
                        return apiCredentials;
                }
                return null;
        }
        @Override
        public int getPropertyCount() 
        {
            return 2;
        }
        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
                // An index outside 0 to 1 leaves info unchanged, while getProperty returns null
                // for it.
                switch(index){
                case 0:
                        info.type = bGetTrxDetailRequest.class;
                        info.name = "request";
                        break;
                case 1:
                        info.type = apiCredentials.class;
                        info.name = "apiCredentials";
                        break;
                }
        }
        /**
         * The value is ignored; only the constructor or direct assignment sets fields.
         */
        @Override
        public void setProperty(int index, Object value) 
        {
        }
    }
