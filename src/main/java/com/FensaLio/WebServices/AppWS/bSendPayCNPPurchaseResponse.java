/*
 * Maps a SOAP element carrying thirteen values, among them texts, an approved amount, a
 * transaction id and response code and text, onto public fields, and exposes those fields back to
 * ksoap2 by index. The SoapObject constructor reads each child element by name and converts text
 * into int, long or boolean where the field needs it. getPropertyCount, getProperty and
 * getPropertyInfo then describe the same fields as a list numbered 0 to 12. ksoap2 walks that list
 * by calling the three methods together, so an index must name the same field in each of them.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Implementing KvmSerializable lets ksoap2 read and write this object as a list of numbered
 * properties instead of by reflection.
 */
public class bSendPayCNPPurchaseResponse implements KvmSerializable{
    
    public bSendPayCNPPurchaseResponse ()
    {
    }

    /**
     * Each element is read in its own block, so their order does not matter. A missing element, or
     * one present with a null value, leaves the field at its Java default: null, 0 or false.
     */
    public bSendPayCNPPurchaseResponse (SoapObject soapObject)
    {
        // A null tree yields the same empty object as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("cppref"))
        {
            Object obj = soapObject.getProperty("cppref");
            // The equals test matches the exact SoapPrimitive class, not subclasses. toString on a
            // SoapPrimitive returns its text content.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.cppref = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.cppref = j;
            }
        }
        if (soapObject.hasProperty("description"))
        {
            Object obj = soapObject.getProperty("description");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.description = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.description = j;
            }
        }
        if (soapObject.hasProperty("smsText"))
        {
            Object obj = soapObject.getProperty("smsText");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.smsText = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.smsText = j;
            }
        }
        if (soapObject.hasProperty("amountApproved"))
        {
            Object obj = soapObject.getProperty("amountApproved");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // parseInt throws NumberFormatException on text that is not a whole number within
                // int range, for example "12.50", "" or "3000000000". The exception escapes the
                // constructor, so no object is produced.
                this.amountApproved = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                Number j =(Number) obj;
                this.amountApproved = j.intValue();
            }
        }
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // parseBoolean gives true only for "true" in any letter case. "1", "yes" or "" all
                // give false, and it never throws.
                this.amountApprovedSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                Boolean j =(Boolean) obj;
                this.amountApprovedSpecified = j;
            }
        }
        if (soapObject.hasProperty("authNr"))
        {
            Object obj = soapObject.getProperty("authNr");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.authNr = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.authNr = j;
            }
        }
        if (soapObject.hasProperty("authResponseCode"))
        {
            Object obj = soapObject.getProperty("authResponseCode");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.authResponseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.authResponseCode = j;
            }
        }
        if (soapObject.hasProperty("authResponseDesc"))
        {
            Object obj = soapObject.getProperty("authResponseDesc");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.authResponseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.authResponseDesc = j;
            }
        }
        if (soapObject.hasProperty("tenderType"))
        {
            Object obj = soapObject.getProperty("tenderType");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.tenderType = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.tenderType = j;
            }
        }
        if (soapObject.hasProperty("tranId"))
        {
            Object obj = soapObject.getProperty("tranId");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // parseLong throws NumberFormatException on non-numeric or out-of-range text,
                // which aborts the whole constructor.
                this.tranId = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                Number j =(Number) obj;
                this.tranId = j.longValue();
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object obj = soapObject.getProperty("tranType");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.tranType = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.tranType = j;
            }
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.responseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.responseCode = j;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.responseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.responseDesc = j;
            }
        }
    }

    /**
     * The fields are public and are read and written directly. Their declaration order is also the
     * index order used by getProperty and getPropertyInfo.
     */
    public java.lang.String cppref;
    public java.lang.String description;
    public java.lang.String smsText;
    public int amountApproved;
    /**
     * Set only from its own element. Nothing in this class reads it before using amountApproved,
     * and a missing element leaves it false.
     */
    public boolean amountApprovedSpecified;
    public java.lang.String authNr;
    public java.lang.String authResponseCode;
    public java.lang.String authResponseDesc;
    public java.lang.String tenderType;
    public long tranId;
    public java.lang.String tranType;
    public java.lang.String responseCode;
    public java.lang.String responseDesc;

    /**
     * Always returns null, so the element carries no text content of its own.
     */
    public String getInnerText() {
       return null;
    }

    public void setInnerText(String s) {
    }
    
    /**
     * The int and long fields are boxed, so index 3 returns an Integer and index 9 returns a Long.
     * Any index outside 0 to 12 returns null.
     */
    public Object getProperty(int propertyIndex) {
        switch(propertyIndex)
        {
            case 0:
                return this.cppref;
            case 1:
                return this.description;
            case 2:
                return this.smsText;
            case 3:
                return this.amountApproved;
            case 4:
                return this.amountApprovedSpecified;
            case 5:
                return this.authNr;
            case 6:
                return this.authResponseCode;
            case 7:
                return this.authResponseDesc;
            case 8:
                return this.tenderType;
            case 9:
                return this.tranId;
            case 10:
                return this.tranType;
            case 11:
                return this.responseCode;
            case 12:
                return this.responseDesc;
        }
        return null;
    }

    /**
     * Must equal the number of indexes handled by getProperty and getPropertyInfo, since ksoap2
     * visits indexes 0 to count minus 1.
     */
    public int getPropertyCount() {
        return 13;
    }

    public void setProperty(int arg0, Object arg1) {
    }

    /**
     * Fills the PropertyInfo that ksoap2 passes in with the element name and type for one index.
     * The names match those the constructor reads. An unknown index leaves info unchanged, and the
     * Hashtable argument is not used.
     */
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        switch(propertyIndex)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "cppref";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "description";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "smsText";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            case 4:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authNr";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseCode";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseDesc";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tenderType";
                break;
            case 9:
                // Long.class matches the boxed Long that getProperty returns at index 9.
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }
}
