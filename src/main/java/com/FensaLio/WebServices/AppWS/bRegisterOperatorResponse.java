/*
 * Holds the five values of a SOAP reply: an image URL, a numeric user_id with its own flag, and a
 * code and description pair. The SoapObject constructor reads each element by name, accepting
 * SoapPrimitive text or an already typed value and skipping absent or null elements.
 * getPropertyCount, getPropertyInfo and getProperty present the same fields at indices 0 to 4 in
 * matching order for ksoap2. setProperty and setInnerText ignore input, so fields change only
 * through the constructor or direct assignment.
 */
package com.FensaLio.WebServices.AppWS;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class bRegisterOperatorResponse implements KvmSerializable{
	
    public java.lang.String image_url;

    /**
     * Uses long, unlike the int fields in the request types, so identifiers above 2147483647 still
     * fit.
     */
    public long user_id;

    /**
     * Defaults to false and is read from its own element, never derived from user_id.
     */
    public boolean user_idSpecified;

    public java.lang.String responseCode;

    public java.lang.String responseDesc;

    public bRegisterOperatorResponse()
    {
    }

    public bRegisterOperatorResponse(org.ksoap2.serialization.SoapObject inObj)
    {
        // Null input leaves image_url and both response strings null, user_id 0 and the flag
        // false.
        if (inObj == null)
            return;
        java.lang.Object j0j0inObj = null;
        
        if (inObj.hasProperty("image_url"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("image_url");
            if (j0j0inObj!= null)
            {
                // Exact class check: a SoapPrimitive subclass skips this branch and, not being a
                // String, matches the next one neither, leaving image_url null.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.image_url = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.image_url = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("user_id"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("user_id");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    // Long.parseLong accepts text like "9000000000"; non-numeric or decimal text
                    // throws NumberFormatException.
                    this.user_id = Long.parseLong(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Number)
                {
                    // Any Number is narrowed with longValue, so an Integer 42 becomes 42L and a
                    // Double 4.9 is truncated to 4.
                    this.user_id = ((java.lang.Number) j0j0inObj).longValue();;

                }
            }
        }

        if (inObj.hasProperty("user_idSpecified"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("user_idSpecified");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    // "true" or "True" set the flag; any other text, including "1", clears it.
                    this.user_idSpecified = Boolean.parseBoolean(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Boolean)
                {
                    this.user_idSpecified = ((java.lang.Boolean) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("responseCode"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("responseCode");
            if (j0j0inObj!= null)
            {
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
        // Five, matching cases 0 to 4; ksoap2 walks exactly these indices.
        return 5;
    }
    
    public java.lang.String getInnerText()
    {
    	return null;
    }

    public void getPropertyInfo(int propertyIndex, java.util.Hashtable arg1, PropertyInfo info) 
    {
		switch(propertyIndex) {
	        case 0:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "image_url";
	            break;
	        case 1:
	            // Named with Long.class directly rather than a PropertyInfo constant.
	            info.type = Long.class;
	            info.name = "user_id";
	            break;
	        case 2:
	            info.type = PropertyInfo.BOOLEAN_CLASS;
	            info.name = "user_idSpecified";
	            break;
	        case 3:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "responseCode";
	            break;
	        case 4:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "responseDesc";
	            break;
	
	    }

    }

    public Object getProperty(int propertyIndex) 
    {
    	switch(propertyIndex) {
	    	case 0:
	    		return this.image_url;
	    	case 1:
	    		// Returns user_id boxed as a Long.
	    		return this.user_id;
	    	case 2:
	    		return this.user_idSpecified;
	    	case 3:
	    		return this.responseCode;
	    	case 4:
	    		return this.responseDesc;
    	}
    	
    	// Indices outside 0 to 4 return null.
    	return null;
    }

    /**
     * Ignores its arguments, so index-based writes change nothing.
     */
    public void setProperty(int arg0, Object arg1) {
		
	}
    
    public void setInnerText(java.lang.String text) 
    {
    	
    }
}
