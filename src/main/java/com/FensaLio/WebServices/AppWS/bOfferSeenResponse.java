/*
 * Carries two text values, responseCode and responseDesc, between a ksoap2 SoapObject and public
 * fields. The constructor reads each by name, taking the string form of a SoapPrimitive or a plain
 * String. getPropertyCount, getPropertyInfo and getProperty then present them at indices 0 and 1
 * for serialization. setProperty and setInnerText ignore their input.
 */
package com.FensaLio.WebServices.AppWS;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class bOfferSeenResponse implements KvmSerializable{
	
    public java.lang.String responseCode;

    public java.lang.String responseDesc;

    public bOfferSeenResponse()
    {
    }

    public bOfferSeenResponse(org.ksoap2.serialization.SoapObject inObj)
    {
        // A null source leaves both fields null.
        if (inObj == null)
            return;
        java.lang.Object j0j0inObj = null;
        

        if (inObj.hasProperty("responseCode"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("responseCode");
            if (j0j0inObj!= null)
            {
                // Any other value type, such as a nested SoapObject, matches neither branch and
                // the field stays null.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.responseCode = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.responseCode = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("responseDesc"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("responseDesc");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.responseDesc = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.responseDesc = ((java.lang.String) j0j0inObj);;

                }
            }
        }


    }


    public int getPropertyCount()
    {
        // Matches the two cases below; ksoap2 reads indices 0 and 1 only.
        return 2;
    }
    
    public java.lang.String getInnerText()
    {
    	// No inner text is supplied, so only the indexed properties describe this object.
    	return null;
    }

    public void getPropertyInfo(int propertyIndex, java.util.Hashtable arg1, PropertyInfo info) 
    {
		switch(propertyIndex) {
	        case 0:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "responseCode";
	            break;
	        case 1:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "responseDesc";
	            break;
        }

    }

    public Object getProperty(int propertyIndex) 
    {
    	switch(propertyIndex) {
	    	case 0:
	    		return this.responseCode;
	    	case 1:
	    		return this.responseDesc;
    	}
    	
    	// Out-of-range indices return null rather than throwing.
    	return null;
    }

    public void setProperty(int arg0, Object arg1) {
		
	}
    
    public void setInnerText(java.lang.String text) 
    {
    	
    }
}
