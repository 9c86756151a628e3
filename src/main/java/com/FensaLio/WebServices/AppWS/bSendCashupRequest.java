/*
 * Holds the parameters of a SOAP request as a ksoap2 KvmSerializable bean: four values, three
 * boolean flags that pair with them, and a nested userSessionDetails object. The SoapObject
 * constructor reads named properties from a received envelope into the public fields.
 * getPropertyCount, getProperty and getPropertyInfo expose the same eight fields by index so
 * ksoap2 can write them out. The index numbering in getProperty and getPropertyInfo must agree,
 * and getPropertyCount sets the upper bound for both.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSendCashupRequest implements KvmSerializable {
    
    public String emailTo;
    
    public String endDate;
    
    /**
     * Written as its own property at index 2; nothing in this class links it to endDate, so each
     * flag is read and written independently of the value it pairs with.
     */
    public boolean endDateSpecified;
    
    public boolean sendEmail;
    
    public boolean sendEmailSpecified;
    
    public String startDate;
    
    public boolean startDateSpecified;
    
    /**
     * Nested complex value at index 7, reported with its own class as the type rather than a
     * PropertyInfo constant.
     */
    public userSessionDetails userSessionDetails;
    
    /**
     * Leaves every field at its Java default: null strings, false flags and a null
     * userSessionDetails, so fields must be assigned directly.
     */
    public bSendCashupRequest()  {
    }
    
    /**
     * Copies each named property found in the envelope into its field. An absent property leaves
     * its field at the default, and a null soapObject yields an object with all fields at their
     * defaults.
     */
    public bSendCashupRequest(SoapObject soapObject)  {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("emailTo"))
        {
            java.lang.Object obj = soapObject.getProperty("emailTo");
            // The class must match exactly, so only a plain SoapPrimitive takes this branch and
            // its text form is stored; a subclass of SoapPrimitive falls through to the String
            // check instead.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("emailTo");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.emailTo = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.emailTo = (String)obj;
            }
        }
        if (soapObject.hasProperty("endDate"))
        {
            java.lang.Object obj = soapObject.getProperty("endDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("endDate");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.endDate = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.endDate = (String)obj;
            }
        }
        if (soapObject.hasProperty("endDateSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("endDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("endDateSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Boolean.parseBoolean yields true only for the text "true" in any letter
                        // case; "1", "yes" or an empty string all give false, and it never throws.
                        this.endDateSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.endDateSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("sendEmail"))
        {
            java.lang.Object obj = soapObject.getProperty("sendEmail");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("sendEmail");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.sendEmail =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.sendEmail = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("sendEmailSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("sendEmailSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("sendEmailSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.sendEmailSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.sendEmailSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("startDate"))
        {
            java.lang.Object obj = soapObject.getProperty("startDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("startDate");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.startDate = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.startDate = (String)obj;
            }
        }
        if (soapObject.hasProperty("startDateSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("startDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("startDateSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.startDateSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.startDateSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The property must be a SoapObject, because it is cast without a check and a
            // primitive value would throw ClassCastException; a null value is cast and passed on
            // to the userSessionDetails constructor.
            SoapObject j =(SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(j);
        }
    }
    
    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        if(propertyIndex==0)
        {
            return this.emailTo;
        }
        if(propertyIndex==1)
        {
            return this.endDate;
        }
        if(propertyIndex==2)
        {
            return this.endDateSpecified;
        }
        if(propertyIndex==3)
        {
            return this.sendEmail;
        }
        if(propertyIndex==4)
        {
            return this.sendEmailSpecified;
        }
        if(propertyIndex==5)
        {
            return this.startDate;
        }
        if(propertyIndex==6)
        {
            return this.startDateSpecified;
        }
        if(propertyIndex==7)
        {
            return this.userSessionDetails;
        }
        return null;
    }
    
    @Override
    public int getPropertyCount() {
        // Must equal the number of indices that getProperty and getPropertyInfo handle; adding a
        // field means raising this count and extending both methods with the same new index.
        return 8;
    }
    
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "emailTo";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "endDate";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "endDateSpecified";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "sendEmail";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "sendEmailSpecified";
        }
        if(propertyIndex==5)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "startDate";
        }
        if(propertyIndex==6)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "startDateSpecified";
        }
        if(propertyIndex==7)
        {
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
        
    }
    
    @Override
    public void setProperty(int arg0, java.lang.Object arg1) {
    }
    
}
