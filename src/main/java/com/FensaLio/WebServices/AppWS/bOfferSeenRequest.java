/*
 * Wraps a single nested userSessionDetails value for ksoap2: the SoapObject constructor builds it
 * from the element of that name, index 0 of getPropertyInfo and getProperty exposes it as the only
 * property, and setProperty discards input.
 */
package com.FensaLio.WebServices.AppWS;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class bOfferSeenRequest implements KvmSerializable{
	
    public userSessionDetails userSessionDetails;

    public bOfferSeenRequest()
    {
    }

    public bOfferSeenRequest(org.ksoap2.serialization.SoapObject inObj)
    {
        if (inObj == null)
            return;
        org.ksoap2.serialization.SoapObject j0inObj = null;
        
        // When the element is absent the field stays null; a present element that is not a
        // SoapObject makes the cast throw.
        if (inObj.hasProperty("userSessionDetails"))
        {
            j0inObj = (org.ksoap2.serialization.SoapObject) inObj.getProperty("userSessionDetails");
            this.userSessionDetails = (new com.FensaLio.WebServices.AppWS.userSessionDetails(j0inObj));
        }

    }


    public int getPropertyCount()
    {
        return 1;
    }
    
    public java.lang.String getInnerText()
    {
    	return null;
    }

    public void getPropertyInfo(int propertyIndex, java.util.Hashtable arg1, PropertyInfo info) 
    {
		switch(propertyIndex) {
	        case 0:
	            info.type = userSessionDetails.class;
	            info.name = "userSessionDetails";
	            break;
    }

    }

    public Object getProperty(int propertyIndex) 
    {
    	switch(propertyIndex) {
	    	case 0:
	    		return this.userSessionDetails;
    	}
    	
    	// Any index other than 0 gives null.
    	return null;
    }

    public void setProperty(int arg0, Object arg1) {
		
	}
    
    public void setInnerText(java.lang.String text) 
    {
    	
    }
}
