/*
 * Carries the result of a SOAP call as a ksoap2 KvmSerializable bean: a response code and
 * description, two date strings, an e-mail address, two long totals and several boolean flags. The
 * SoapObject constructor pulls each named property out of a received envelope into the public
 * fields, turning text into boolean or long where the field needs it. getPropertyCount,
 * getProperty and getPropertyInfo describe the same thirteen fields by index for serialization.
 * The fields are the only state, and once the object is built its methods can be called in any
 * order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSendCashupResponse implements KvmSerializable {
    
    /**
     * An absent emailSent and a received "false" both leave this false; emailSentSpecified is
     * parsed separately and is not consulted here.
     */
    public boolean emailSent;
    
    public boolean emailSentSpecified;
    
    /**
     * The date is kept as raw text; no parsing or format check happens in this class.
     */
    public String endDate;
    
    public boolean endDateSpecified;
    
    public String mainEmail;
    
    /**
     * Declared after mainEmail but serialized at index 11, after the totals; the wire order comes
     * from getProperty and getPropertyInfo, not from the order of the field declarations.
     */
    public String responseCode;
    
    public String responseDesc;
    
    public String startDate;
    
    public boolean startDateSpecified;
    
    /**
     * Whole-number total; text is parsed with Long.parseLong, so it must be an integer within long
     * range.
     */
    public long totalCard;
    
    public boolean totalCardSpecified;
    
    public long totalCash;
    
    public boolean totalCashSpecified;
    
    /**
     * Leaves every field at its Java default: null strings, false flags and zero totals.
     */
    public bSendCashupResponse()  {
    }
    
    /**
     * Builds the object from a received envelope. Each property is looked up by name, so its
     * position in the envelope does not matter, and properties not named here are ignored. A null
     * soapObject returns an object with every field at its default.
     */
    public bSendCashupResponse(SoapObject soapObject)  {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("emailSent"))
        {
            java.lang.Object obj = soapObject.getProperty("emailSent");
            // The class must match exactly, so only a plain SoapPrimitive takes this branch and
            // its text is converted; any other object goes on to the type check in the else
            // branch.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("emailSent");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other text, including "1" or "", gives false without throwing.
                        this.emailSent =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.emailSent = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("emailSentSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("emailSentSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("emailSentSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.emailSentSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.emailSentSpecified = (Boolean)obj;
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
                        this.endDateSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.endDateSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("mainEmail"))
        {
            java.lang.Object obj = soapObject.getProperty("mainEmail");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("mainEmail");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.mainEmail = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.mainEmail = (String)obj;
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
        if (soapObject.hasProperty("totalCard"))
        {
            java.lang.Object obj = soapObject.getProperty("totalCard");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("totalCard");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Long.parseLong throws NumberFormatException for text such as "12.50", ""
                        // or anything above 9223372036854775807, and the exception leaves the
                        // constructor, so no object is returned.
                        this.totalCard =  Long.parseLong(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Number){
                this.totalCard = ((Number)obj).longValue();
            }
        }
        if (soapObject.hasProperty("totalCardSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("totalCardSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("totalCardSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.totalCardSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.totalCardSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("totalCash"))
        {
            java.lang.Object obj = soapObject.getProperty("totalCash");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("totalCash");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Uses the same rule as totalCard: "2500" gives 2500, while "25.00" throws
                        // NumberFormatException out of the constructor.
                        this.totalCash =  Long.parseLong(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Number){
                this.totalCash = ((Number)obj).longValue();
            }
        }
        if (soapObject.hasProperty("totalCashSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("totalCashSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("totalCashSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.totalCashSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.totalCashSpecified = (Boolean)obj;
            }
        }
        // Read last although it sits at index 11; the order of parsing here has no effect on the
        // index order used for serialization.
        if (soapObject.hasProperty("responseCode"))
        {
            java.lang.Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("responseCode");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.responseCode = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            java.lang.Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("responseDesc");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.responseDesc = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.responseDesc = (String)obj;
            }
        }
    }
    
    @Override
    public java.lang.Object getProperty(int propertyIndex) {
        if(propertyIndex==0)
        {
            return this.emailSent;
        }
        if(propertyIndex==1)
        {
            return this.emailSentSpecified;
        }
        if(propertyIndex==2)
        {
            return this.endDate;
        }
        if(propertyIndex==3)
        {
            return this.endDateSpecified;
        }
        if(propertyIndex==4)
        {
            return this.mainEmail;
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
            return this.totalCard;
        }
        if(propertyIndex==8)
        {
            return this.totalCardSpecified;
        }
        if(propertyIndex==9)
        {
            return this.totalCash;
        }
        if(propertyIndex==10)
        {
            return this.totalCashSpecified;
        }
        if(propertyIndex==11)
        {
            return this.responseCode;
        }
        if(propertyIndex==12)
        {
            return this.responseDesc;
        }
        return null;
    }
    
    @Override
    public int getPropertyCount() {
        // Must equal the number of indices handled by getProperty and getPropertyInfo; a new field
        // needs this count raised and the same new index added to both methods.
        return 13;
    }
    
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "emailSent";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "emailSentSpecified";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "endDate";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "endDateSpecified";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "mainEmail";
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
            // The long totals are typed with Long.class, which matches the boxed Long that
            // getProperty returns at indices 7 and 9.
            info.type = Long.class;
            info.name = "totalCard";
        }
        if(propertyIndex==8)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "totalCardSpecified";
        }
        if(propertyIndex==9)
        {
            info.type = Long.class;
            info.name = "totalCash";
        }
        if(propertyIndex==10)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "totalCashSpecified";
        }
        if(propertyIndex==11)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
        }
        if(propertyIndex==12)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
        }
        
    }
    
    @Override
    public void setProperty(int arg0, java.lang.Object arg1) {
    }
    
}
