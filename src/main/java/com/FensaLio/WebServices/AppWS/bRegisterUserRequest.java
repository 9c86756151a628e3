/*
 * Holds eight values for a SOAP request, seven as strings and securityQuestionId as an int, and
 * converts them for ksoap2. The SoapObject constructor fills each field by element name, taking
 * SoapPrimitive text or an already typed value and leaving absent or null elements at Java
 * defaults. getPropertyCount, getPropertyInfo and getProperty expose the fields at indices 0 to 7
 * in one shared order. setProperty discards input, so callers fill the public fields directly or
 * through the constructor.
 */
package com.FensaLio.WebServices.AppWS;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class bRegisterUserRequest implements KvmSerializable{
	
    public java.lang.String email;

    public java.lang.String mobileNumber;

    public java.lang.String name;

    public java.lang.String password;

    /**
     * Stored as whatever text the element carries; it is not checked as a URL here.
     */
    public java.lang.String profileImageUrl;

    public java.lang.String securityAnswer;

    /**
     * Stays 0 when the element is absent, which looks the same as a sent 0.
     */
    public int securityQuestionId;

    public java.lang.String surname;

    public bRegisterUserRequest()
    {
    }

    public bRegisterUserRequest(org.ksoap2.serialization.SoapObject inObj)
    {
        // Null input returns at once, leaving the seven strings null and securityQuestionId 0.
        if (inObj == null)
            return;
        // One holder is reused for every element, since each section finishes with it before the
        // next lookup.
        java.lang.Object j0j0inObj = null;
        
        // Each block looks its element up by name, so element order in the incoming message does
        // not matter.
        if (inObj.hasProperty("email"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("email");
            if (j0j0inObj!= null)
            {
                // Exact class test: only a plain SoapPrimitive is converted with toString, a
                // String value is taken as is, and anything else leaves email null.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.email = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.email = ((java.lang.String) j0j0inObj);;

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

        if (inObj.hasProperty("profileImageUrl"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("profileImageUrl");
            if (j0j0inObj!= null)
            {
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.profileImageUrl = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.profileImageUrl = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("securityAnswer"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("securityAnswer");
            if (j0j0inObj!= null)
            {
                // securityAnswer text is kept exactly as the SoapPrimitive's toString gives it.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.securityAnswer = ((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString();;

                }
                else if (j0j0inObj instanceof java.lang.String)
                {
                    this.securityAnswer = ((java.lang.String) j0j0inObj);;

                }
            }
        }

        if (inObj.hasProperty("securityQuestionId"))
        {
            j0j0inObj = (java.lang.Object) inObj.getProperty("securityQuestionId");
            if (j0j0inObj!= null)
            {
                // Text "3" parses to 3; empty text or "3a" makes Integer.parseInt throw
                // NumberFormatException, so the constructor fails and the caller gets no object.
                if (j0j0inObj.getClass().equals(org.ksoap2.serialization.SoapPrimitive.class))
                {
                    this.securityQuestionId = Integer.parseInt(((org.ksoap2.serialization.SoapPrimitive) j0j0inObj).toString());;

                }
                else if (j0j0inObj instanceof java.lang.Number)
                {
                    this.securityQuestionId = ((java.lang.Integer) j0j0inObj);;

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


    }


    public int getPropertyCount()
    {
        // Eight, matching cases 0 to 7; ksoap2 asks for exactly these indices when writing.
        return 8;
    }
    
    public void getPropertyInfo(int propertyIndex, java.util.Hashtable arg1, PropertyInfo info) 
    {
		// The alphabetical order here and in getProperty decides the order ksoap2 writes elements;
		// both switches must keep the same index for each name.
		switch(propertyIndex) {
	        case 0:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "email";
	            break;
	        case 1:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "mobileNumber";
	            break;
	        case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "name";
	            break;
	        case 3:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "password";
	            break;
	        case 4:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "profileImageUrl";
	            break;
	        case 5:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "securityAnswer";
	            break;
	        case 6:
	            // The only INTEGER_CLASS entry; all others are STRING_CLASS.
	            info.type = PropertyInfo.INTEGER_CLASS;
	            info.name = "securityQuestionId";
	            break;
	        case 7:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "surname";
	            break;
	
	    }

    }

    public Object getProperty(int propertyIndex) 
    {
    	switch(propertyIndex) {
	    	case 0:
	    		return this.email;
	    	case 1:
	    		return this.mobileNumber;
	    	case 2:
	    		return this.name;
	    	case 3:
	    		return this.password;
	    	case 4:
	    		return this.profileImageUrl;
	    	case 5:
	    		return this.securityAnswer;
	    	case 6:
	    		// securityQuestionId is returned boxed as an Integer.
	    		return this.securityQuestionId;
	    	case 7:
	    		return this.surname;
    	}
    	
    	// Indices outside 0 to 7 return null.
    	return null;
    }

    /**
     * Ignores both arguments; fields are set only by the constructor or by direct assignment.
     */
    public void setProperty(int arg0, Object arg1) {
		
	}
}
