/*
 * Holds thirteen values for a SOAP request: strings, ints each paired with a boolean flag, and a
 * nested userSessionDetails. The SoapObject constructor fills each field by element name, parsing
 * SoapPrimitive text or taking an already typed value, and skips absent or null elements so they
 * keep Java defaults. getPropertyCount, getPropertyInfo and getProperty expose the fields under
 * indices 0 to 12 in one shared order that ksoap2 follows when writing. setProperty and
 * setInnerText discard input, so the object is filled by the constructor or by assigning the
 * public fields directly.
 */
package com.FensaLio.WebServices.AppWS;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class bRegisterOperatorRequest implements KvmSerializable{
	
    /**
     * Left at 0 when absent; affiliateSpecified is read separately and never derived from it.
     */
    public int affiliate;

    public boolean affiliateSpecified;

    public java.lang.String email;

    /**
     * Same default and pairing rule as affiliate: 0 when absent, with its flag read on its own.
     */
    public int image_set;

    /**
     * Read with Boolean.parseBoolean like the other flags; absent means false.
     */
    public boolean image_setSpecified;

    public java.lang.String invitationMessage;

    /**
     * Stored as received text; no format check on the number is made here.
     */
    public java.lang.String mobileNumber;

    public java.lang.String name;

    /**
     * Held as plain text in a public field and returned as-is by getProperty at index 8.
     */
    public java.lang.String password;

    public java.lang.String surname;

    public int userRole;

    public boolean userRoleSpecified;

    public userSessionDetails userSessionDetails;

    public bRegisterOperatorRequest()
    {
    }

    public bRegisterOperatorRequest(org.ksoap2.serialization.SoapObject inObj)
    {
        // Null input returns before any field is touched, so strings stay null, ints 0 and
        // booleans false.
        if (inObj == null)
            return;
        // j0inObj is used only for the nested userSessionDetails and j0j0inObj for every scalar
        // element; both are reused across sections.
        org.ksoap2.serialization.SoapObject j0inObj = null;
        java.lang.Object j0j0inObj = null;
        
        // Lookup is by element name, so the order of these blocks need not follow the element
        // order in the message.
        if (inObj.hasProperty("affiliate"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("affiliate");
            if (j0j0inObj!= null)
            {
                // An element whose text is "12" arrives as a SoapPrimitive and is parsed to 12;
                // text like "12.5" or an empty string makes Integer.parseInt throw
                // NumberFormatException.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.affiliate = Integer.parseInt(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Number)
                {
                    this.affiliate = ((java.lang.Integer) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("affiliateSpecified"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("affiliateSpecified");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    // Boolean.parseBoolean ignores case, so "TRUE" gives true while "1" gives
                    // false.
                    this.affiliateSpecified = Boolean.parseBoolean(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Boolean)
                {
                    this.affiliateSpecified = ((java.lang.Boolean) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("email"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("email");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    // A value of another type, for example a nested SoapObject, matches neither
                    // branch and leaves email null.
                    this.email = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.email = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("image_set"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("image_set");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    // "-1" parses to -1; leading or trailing spaces make parseInt throw.
                    this.image_set = Integer.parseInt(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Number)
                {
                    this.image_set = ((java.lang.Integer) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("image_setSpecified"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("image_setSpecified");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.image_setSpecified = Boolean.parseBoolean(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Boolean)
                {
                    this.image_setSpecified = ((java.lang.Boolean) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("invitationMessage"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("invitationMessage");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.invitationMessage = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.invitationMessage = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("mobileNumber"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("mobileNumber");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.mobileNumber = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.mobileNumber = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("name"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("name");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.name = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.name = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("password"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("password");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.password = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.password = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("surname"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("surname");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.surname = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.surname = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        // userRole and userRoleSpecified follow the same int-and-flag pattern as affiliate; each
        // is set only from its own element.
        if (inObj.hasProperty("userRole"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("userRole");
            if (j0j0inObj!= null)
            {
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

        // If this flag is absent but userRole is present, the flag stays false.
        if (inObj.hasProperty("userRoleSpecified"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("userRoleSpecified");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.userRoleSpecified = Boolean.parseBoolean(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Boolean)
                {
                    this.userRoleSpecified = ((java.lang.Boolean) j0j0inObj);;

                }
            }
        }

        // Unlike the scalars, the nested value is passed whole to the userSessionDetails
        // constructor; a value that is not a SoapObject makes the cast throw ClassCastException.
        if (inObj.hasProperty("userSessionDetails"))
        {
            j0inObj = (org.ksoap2.serialization.SoapObject) inObj.getProperty("userSessionDetails");
            this.userSessionDetails = (new com.FensaLio.WebServices.AppWS.userSessionDetails(j0inObj));
        }

    }


    public int getPropertyCount()
    {
        // Thirteen, matching cases 0 to 12 in getPropertyInfo and getProperty; adding a field
        // means updating all three together in the same index order.
        return 13;
    }
    
    public java.lang.String getInnerText()
    {
    	return null;
    }

    public void getPropertyInfo(int propertyIndex, java.util.Hashtable arg1, PropertyInfo info) 
    {
		// Index order here fixes the order ksoap2 writes the child elements, so cases must line up
		// with getProperty: index 7 is name in both.
		switch(propertyIndex) {
	        case 0:
	            info.type = PropertyInfo.INTEGER_CLASS;
	            info.name = "affiliate";
	            break;
	        case 1:
	            info.type = PropertyInfo.BOOLEAN_CLASS;
	            info.name = "affiliateSpecified";
	            break;
	        case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "email";
	            break;
	        case 3:
	            info.type = PropertyInfo.INTEGER_CLASS;
	            info.name = "image_set";
	            break;
	        case 4:
	            info.type = PropertyInfo.BOOLEAN_CLASS;
	            info.name = "image_setSpecified";
	            break;
	        case 5:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "invitationMessage";
	            break;
	        case 6:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "mobileNumber";
	            break;
	        case 7:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "name";
	            break;
	        case 8:
	            info.type = PropertyInfo.STRING_CLASS;
	            // Sent as a plain string element like every other STRING_CLASS entry.
	            info.name = "password";
	            break;
	        case 9:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "surname";
	            break;
	        case 10:
	            info.type = PropertyInfo.INTEGER_CLASS;
	            info.name = "userRole";
	            break;
	        case 11:
	            info.type = PropertyInfo.BOOLEAN_CLASS;
	            info.name = "userRoleSpecified";
	            break;
	        case 12:
	            // Given as the Java class rather than a PropertyInfo constant, unlike the other
	            // twelve entries.
	            info.type = userSessionDetails.class;
	            info.name = "userSessionDetails";
	            break;
	
	    }

    }

    public Object getProperty(int propertyIndex) 
    {
    	switch(propertyIndex) {
	    	case 0:
	    		// Primitive int and boolean fields come back boxed, for example affiliate 3 as
	    		// Integer 3.
	    		return this.affiliate;
	    	case 1:
	    		return this.affiliateSpecified;
	    	case 2:
	    		return this.email;
	    	case 3:
	    		// The returned 0 looks the same whether the element was absent or was sent as 0.
	    		return this.image_set;
	    	case 4:
	    		return this.image_setSpecified;
	    	case 5:
	    		return this.invitationMessage;
	    	case 6:
	    		return this.mobileNumber;
	    	case 7:
	    		return this.name;
	    	case 8:
	    		return this.password;
	    	case 9:
	    		return this.surname;
	    	case 10:
	    		return this.userRole;
	    	case 11:
	    		return this.userRoleSpecified;
	    	case 12:
	    		return this.userSessionDetails;
    	}
    	
    	// Indices outside 0 to 12 return null, the same range getPropertyInfo leaves untouched.
    	return null;
    }

    /**
     * Ignores both arguments, so index-based writes leave every field unchanged; fields change
     * only through the constructor or direct assignment.
     */
    public void setProperty(int arg0, Object arg1) {
		
	}
    
    /**
     * Discards the text; getInnerText returns null regardless.
     */
    public void setInnerText(java.lang.String text) 
    {
    	
    }
}
