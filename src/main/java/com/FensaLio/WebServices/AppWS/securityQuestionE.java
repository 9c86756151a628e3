/*
 * Maps one security-question record between a ksoap2 SoapObject and three plain public fields. The
 * SoapObject constructor copies each named property it finds into the matching field. getProperty,
 * getPropertyCount and getPropertyInfo expose the same fields back to ksoap2 by index: 0 is id, 1
 * is securityQuestion and 2 is state. Those three methods must be changed together to stay in
 * step.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class securityQuestionE implements KvmSerializable 
{

    public int id;
    public String securityQuestion;
    public String state;
    public securityQuestionE()
    {
        
    }

    //Constructor
    @SuppressWarnings("ConvertToStringRepresentation")
    public securityQuestionE(SoapObject soapObject)
    {
        // With a null source every field keeps its default: id is 0 and the two strings are null.
        if (soapObject == null)
            return;
                if (soapObject.hasProperty("id"))
        {
            Object mid = soapObject.getProperty("id");
            // A SoapPrimitive carries its value as text, so it is parsed: text 17 gives id 17,
            // while text such as 17a makes Integer.parseInt throw NumberFormatException out of the
            // constructor.
            if (mid != null && mid.getClass().equals(SoapPrimitive.class)){
                this.id = Integer.parseInt(((SoapPrimitive)mid).toString());
            }
            else if(mid != null && mid instanceof Number)
            {
                this.id =  (java.lang.Integer) mid;
            }
        }
        if (soapObject.hasProperty("securityQuestion"))
        {
            Object msecurityQuestion = soapObject.getProperty("securityQuestion");
            if (msecurityQuestion != null && msecurityQuestion.getClass().equals(SoapPrimitive.class)){
                this.securityQuestion = ((SoapPrimitive)msecurityQuestion).toString();
            }
            else if(msecurityQuestion != null && msecurityQuestion instanceof String)
            {
                this.securityQuestion =  (java.lang.String) msecurityQuestion;
            }
        }
        if (soapObject.hasProperty("state"))
        {
            Object mstate = soapObject.getProperty("state");
            if (mstate != null && mstate.getClass().equals(SoapPrimitive.class)){
                this.state = ((SoapPrimitive)mstate).toString();
            }
            else if(mstate != null && mstate instanceof String)
            {
                this.state =  (java.lang.String) mstate;
            }
        }
    }
    public Object getProperty(int propertyIndex) 
    {
        // Each index returns one field, with id boxed to an Integer; any index outside 0 to 2
        // falls through to null.
        if(propertyIndex==0)
        {
            return this.id;
        }
        if(propertyIndex==1)
        {
            return this.securityQuestion;
        }
        if(propertyIndex==2)
        {
            return this.state;
        }
        return null;
    }
    public int getPropertyCount() 
    {
        // Must equal the number of indices answered by getProperty and getPropertyInfo.
        return 3;
    }

    public void setProperty(int arg0, Object arg1) 
    {
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) 
    {
        // An index outside 0 to 2 matches no branch and leaves info as it was passed in.
        if(propertyIndex == 0)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "id";
        }
        if(propertyIndex == 1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "securityQuestion";
        }
        if(propertyIndex == 2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "state";
        }
    }

}
