/*
 * Maps a SOAP reply of ten flat elements onto public fields and exposes them by index to ksoap2.
 * The SoapObject constructor looks up each element by name. It parses SoapPrimitive text into int,
 * long, boolean or String, or accepts a value that already has that type; an element that is
 * missing or null keeps its default. getPropertyCount, getPropertyInfo and getProperty describe
 * the same fields by index, so their orders must agree. With no nested objects, every element is
 * converted inside this class.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bCashPurchaseResponse implements KvmSerializable{
    
	public int amountApproved;
    
	/**
	 * Parsed on its own: the constructor never derives it from whether amountApproved was present,
	 * so amountApproved can read 0 while this is either true or false.
	 */
	public boolean amountApprovedSpecified;
    
	public String authNr;
    
	public String authResponseCode;
    
	public String authResponseDesc;
    
	public String tenderType;
    
	public long tranId;
    
	public String tranType;
    
	public String responseCode;
    
	public String responseDesc;
    
    /**
     * Leaves all fields at their defaults, with the strings null and the numbers 0.
     */
    public bCashPurchaseResponse(){}
    
    /**
     * Returns early on null. Elements are read in field order, so a parse failure stops all
     * reading after that point.
     */
    public bCashPurchaseResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("amountApproved"))
        {
            Object obj = soapObject.getProperty("amountApproved");
            // The test compares exact classes; a SoapPrimitive subclass falls through, fails the
            // Number test and leaves the field at 0.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // "250" gives 250; "250.00" or a value above 2147483647 throws
                // NumberFormatException, leaving amountApprovedSpecified and every later field
                // unread.
                amountApproved = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // intValue wraps rather than failing, so a Long of 2147483648 becomes -2147483648.
                amountApproved = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Only "true", in any case, gives true; "1" or "TRUE " with a trailing space gives
                // false.
                amountApprovedSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                amountApprovedSpecified = (boolean) obj;
            }
        }
        if (soapObject.hasProperty("authNr"))
        {
            Object obj = soapObject.getProperty("authNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                authNr = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                authNr = (String)obj;
            }
        }
        if (soapObject.hasProperty("authResponseCode"))
        {
            Object obj = soapObject.getProperty("authResponseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                authResponseCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                authResponseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("authResponseDesc"))
        {
            Object obj = soapObject.getProperty("authResponseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                authResponseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                authResponseDesc = (String)obj;
            }
        }
        if (soapObject.hasProperty("tenderType"))
        {
            Object obj = soapObject.getProperty("tenderType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tenderType = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                tenderType = (String)obj;
            }
        }
        if (soapObject.hasProperty("tranId"))
        {
            Object obj = soapObject.getProperty("tranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // "987654321" gives 987654321; text that is not a whole number throws
                // NumberFormatException, so tranType, responseCode and responseDesc stay null.
                tranId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                tranId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object obj = soapObject.getProperty("tranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tranType = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                tranType = (String)obj;
            }
        }
        // responseCode and responseDesc are read last, so any earlier failure leaves both null
        // even when the reply carries them.
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseDesc = (String)obj;
            }
        }
    }
    
    @Override
    public Object getProperty(int index) {
        // Index 0 returns a boxed Integer, 1 a Boolean and 6 a Long; an index outside 0 to 9
        // returns null.
        switch(index){
            case 0:
                return amountApproved;
            case 1:
                return amountApprovedSpecified;
            case 2:
                return authNr;
            case 3:
                return authResponseCode;
            case 4:
                return authResponseDesc;
            case 5:
                return tenderType;
            case 6:
                return tranId;
            case 7:
                return tranType;
            case 8:
                return responseCode;
            case 9:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Ten elements, indexes 0 to 9; must change together with both switches.
        return 10;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Sets the element name and type for each index; an unknown index leaves info unchanged.
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authNr";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseCode";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseDesc";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tenderType";
                break;
            case 6:
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
