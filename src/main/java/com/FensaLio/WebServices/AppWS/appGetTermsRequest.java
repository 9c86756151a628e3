/*
 * Holds two nested objects, "request" and "apiCredentials", and exposes them to ksoap2 through the
 * KvmSerializable index protocol. An instance is either filled by direct field assignment or
 * rebuilt from a SoapObject by the second constructor. getProperty and getPropertyInfo both use
 * the order 0 request, 1 apiCredentials, and getPropertyCount must stay at 2 to match.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetTermsRequest implements KvmSerializable {
    
        public bGetTermsRequest request;
        public apiCredentials apiCredentials;
        public appGetTermsRequest()
        { }
        public appGetTermsRequest(SoapObject soapObject)
        { 
                // A null SoapObject leaves both fields null.
                if (soapObject == null)
                    return;
                if (soapObject.hasProperty("request"))
                	{
                            // The child must be a SoapObject for the cast to succeed; it is passed
                            // whole to the matching type's constructor. A missing child leaves its
                            // field null.
                            SoapObject property =(SoapObject) soapObject.getProperty("request");
                            request = new bGetTermsRequest(property);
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
                // An index other than 0 or 1 leaves info untouched, matching the null that
                // getProperty returns for it.
                switch(index){
                case 0:
                        info.type = bGetTermsRequest.class;
                        info.name = "request";
                        break;
                case 1:
                        info.type = apiCredentials.class;
                        info.name = "apiCredentials";
                        break;
                }
        }
        /**
         * Ignores the value; fields are set only through the constructor or directly.
         */
        @Override
        public void setProperty(int index, Object value) 
        {
        }
    }
