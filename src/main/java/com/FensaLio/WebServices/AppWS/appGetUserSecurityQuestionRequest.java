/*
 * Holds a nested "request" object and an "apiCredentials" object and presents them to ksoap2 as
 * two indexed properties. The second constructor rebuilds both from a parsed SoapObject.
 * getProperty and getPropertyInfo use the order 0 request, 1 apiCredentials, and getPropertyCount
 * must return 2 to match.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class appGetUserSecurityQuestionRequest implements KvmSerializable{
		
    	public bGetUserSecurityQuestionRequest request;
    	public apiCredentials apiCredentials; 
    
    	public appGetUserSecurityQuestionRequest(){ }
    	public appGetUserSecurityQuestionRequest(SoapObject soapObject){ 
    		// A null element leaves both fields null.
    		if (soapObject == null)
    			return;
    		if (soapObject.hasProperty("request")){
    			// The cast requires a nested SoapObject; a missing child leaves its field null.
    			SoapObject property =(SoapObject) soapObject.getProperty("request");
    			request = new bGetUserSecurityQuestionRequest(property);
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
    	 * Any index other than 0 or 1 leaves info as it was.
    	 */
    	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    		switch(index){
    		case 0:
    			info.type = bGetUserSecurityQuestionRequest.class;
    			info.name = "request";
    			break;
    		case 1:
    			info.type = apiCredentials.class;
    			info.name = "apiCredentials";
    			break;
    		}
    	}
    	/**
    	 * Ignores its value; fields are set directly or by the constructor.
    	 */
    	public void setProperty(int index, Object value) {}
    }
