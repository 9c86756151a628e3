/*
 * Holds the six values of a SOAP reply as public fields and converts them both ways for ksoap2.
 * The SoapObject constructor pulls each value by element name; scalars come either from
 * SoapPrimitive text or from an already typed Java value, and any absent element keeps its Java
 * default. getPropertyCount, getPropertyInfo and getProperty then expose the same six values under
 * indices 0 to 5 so ksoap2 can walk them in order, and those three methods must agree on count and
 * order. setProperty ignores its input, so values only arrive through the constructor or direct
 * field writes.
 */
package com.FensaLio.WebServices.AppWS;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class bLoginResponse implements KvmSerializable{
	
    public userSessionDetails userSessionDetails;

    public java.lang.String responseCode;

    public java.lang.String responseDesc;

    /**
     * Stays 0 when the reply has no userRole element; nothing here ties it to userRoleSpecified.
     */
    public int userRole;

    public boolean userRoleSpecified;

    /**
     * Kept as the raw SoapObject and not converted into a typed class.
     */
    public org.ksoap2.serialization.SoapObject merchant;

    public bLoginResponse()
    {
    }

    public bLoginResponse(org.ksoap2.serialization.SoapObject inObj)
    {
        // A null source yields an object with every field at its default: nulls, 0 and false.
        if (inObj == null)
            return;
        org.ksoap2.serialization.SoapObject j0inObj = null;
        java.lang.Object j0j0inObj = null;
        
        // The cast throws ClassCastException if the element is present but is not a SoapObject.
        if (inObj.hasProperty("userSessionDetails"))
        {
            j0inObj = (org.ksoap2.serialization.SoapObject) inObj.getProperty("userSessionDetails");
            this.userSessionDetails = (new com.FensaLio.WebServices.AppWS.userSessionDetails(j0inObj));
        }

        if (inObj.hasProperty("userRole"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("userRole");
            if (j0j0inObj!= null)
            {
                // Exact class match, so a subclass of SoapPrimitive falls through to the Number
                // test instead; text such as "abc" makes Integer.parseInt throw
                // NumberFormatException out of the constructor.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.userRole = Integer.parseInt(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Number)
                {
                    this.userRole = ((java.lang.Integer) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("userRoleSpecified"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("userRoleSpecified");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or
                    // "yes" yields false.
                    this.userRoleSpecified = Boolean.parseBoolean(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Boolean)
                {
                    this.userRoleSpecified = ((java.lang.Boolean) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("merchant"))
        {
            j0inObj = (org.ksoap2.serialization.SoapObject) inObj.getProperty("merchant");
            this.merchant = j0inObj ;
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


    /**
     * Must equal the number of cases in getPropertyInfo and getProperty, since ksoap2 asks for
     * indices 0 up to this count minus one.
     */
    public int getPropertyCount()
    {
        return 6;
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
	        case 1:
	            info.type = PropertyInfo.INTEGER_CLASS;
	            info.name = "userRole";
	            break;
	        case 2:
	            info.type = PropertyInfo.BOOLEAN_CLASS;
	            info.name = "userRoleSpecified";
	            break;
	        case 3:
	            info.type = PropertyInfo.VECTOR_CLASS;
	            info.name = "merchant";
	            break;
	        case 4:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "responseCode";
	            break;
	        case 5:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "responseDesc";
	            break;
	
	    }

    }

    public Object getProperty(int propertyIndex) 
    {
    	switch(propertyIndex) {
	    	case 0:
	    		return this.userSessionDetails;
	    	case 1:
	    		// The int and boolean fields are returned boxed as Integer and Boolean.
	    		return this.userRole;
	    	case 2:
	    		return this.userRoleSpecified;
	    	case 3:
	    		return this.merchant;
	    	case 4:
	    		return this.responseCode;
	    	case 5:
	    		return this.responseDesc;
    	}
    	
    	// Indices outside 0 to 5 give null, just as getPropertyInfo leaves info untouched for
    	// them.
    	return null;
    }

    public void setProperty(int arg0, Object arg1) {
		
	}
    
    public void setInnerText(java.lang.String text) 
    {
    	
    }
}
