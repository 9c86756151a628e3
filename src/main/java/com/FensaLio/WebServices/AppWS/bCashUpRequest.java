/*
 * Wraps one nested userSessionDetails object as a ksoap2 KvmSerializable request with a single
 * property at index 0.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class bCashUpRequest implements KvmSerializable{
    
	public userSessionDetails userSessionDetails;
    
    public bCashUpRequest(){}
    
    /**
     * A null soapObject or a missing element leaves userSessionDetails null. A present element is
     * cast to SoapObject without a check, so a primitive value throws ClassCastException.
     */
    public bCashUpRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("userSessionDetails"))
        {
            SoapObject child =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(child);
        }
    }
    
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Exactly one property; getProperty and getPropertyInfo handle only index 0, returning
        // null or leaving info unchanged for any other index.
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
