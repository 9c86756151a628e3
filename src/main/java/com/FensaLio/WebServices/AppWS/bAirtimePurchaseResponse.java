/*
 * Turns a SOAP reply holding transaction result data into an object with public fields, and
 * describes those fields back to ksoap2 by index. The SoapObject constructor looks up each child
 * by name. It either parses a SoapPrimitive's text or takes a String, Number or Boolean that is
 * already decoded, and it leaves absent or other-typed children at their Java defaults.
 * getPropertyCount, getProperty and getPropertyInfo share one index order, from 0 to 13, which
 * ksoap2 walks when serializing, so the three must stay in step. setProperty ignores its input, so
 * the object is filled only by the constructor or by direct field writes.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimePurchaseResponse  implements  KvmSerializable {
    
    /**
     * Text copied from the reply's encryptedTrxData element; it stays null when the element is
     * absent, null, or neither a SoapPrimitive nor a String.
     */
    public String encryptedTrxData;
    
    public String scriptTemplate1;
    
    public String scriptTemplate2;
    
    public String tranStatus;
    
    /**
     * Stays 0 when the element is absent, so a 0 here does not by itself tell a missing value from
     * an approved amount of zero.
     */
    public int amountApproved;
    
    public boolean amountApprovedSpecified;
    
    public String authNr;
    
    public String authResponseCode;
    
    public String authResponseDesc;
    
    public String tenderType;
    
    /**
     * Read with Long.parseLong or Number.longValue, so ids beyond the int range are kept intact;
     * it stays 0 when absent.
     */
    public long tranId;
    
    public String tranType;
    
    public String responseCode;
    
    public String responseDesc;
    
    /**
     * Leaves every field at its Java default: null strings, 0 for the numbers and false for the
     * flags.
     */
    public bAirtimePurchaseResponse()
    {
    }
    
    /**
     * Children are looked up by name, so their order in the reply does not matter. Each block runs
     * on its own, and a missing child affects only its own field.
     */
    public bAirtimePurchaseResponse(SoapObject soapObject)
    {
        // A null reply yields the same all-default object as the no-argument constructor instead
        // of throwing.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("encryptedTrxData"))
        {
            Object obj = soapObject.getProperty("encryptedTrxData");
            // The class test is exact, so only a plain SoapPrimitive takes this branch, and its
            // toString supplies the element's text.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                encryptedTrxData = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                encryptedTrxData = (String)obj;
            }
        }
        if (soapObject.hasProperty("scriptTemplate1"))
        {
            Object obj = soapObject.getProperty("scriptTemplate1");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                scriptTemplate1 = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                scriptTemplate1 = (String)obj;
            }
        }
        if (soapObject.hasProperty("scriptTemplate2"))
        {
            Object obj = soapObject.getProperty("scriptTemplate2");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                scriptTemplate2 = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                scriptTemplate2 = (String)obj;
            }
        }
        if (soapObject.hasProperty("tranStatus"))
        {
            Object obj = soapObject.getProperty("tranStatus");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tranStatus = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                tranStatus = (String)obj;
            }
        }
        if (soapObject.hasProperty("amountApproved"))
        {
            Object obj = soapObject.getProperty("amountApproved");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Integer.parseInt accepts only whole-number text in int range. For example, 250
                // gives 250, while 250.00 or 3000000000 throws NumberFormatException out of the
                // constructor, so no object is produced.
                amountApproved = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // A Number from the reader is narrowed by intValue, so a Double 12.9 becomes 12
                // and a Long outside int range wraps.
                amountApproved = ((Number)obj).intValue();
            }
        }
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Boolean.parseBoolean gives true only for the text true in any letter case, so
                // text such as 1 or yes becomes false. This flag is read from its own element,
                // whether or not amountApproved was present.
                amountApprovedSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                amountApprovedSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("authNr"))
        {
            Object obj = soapObject.getProperty("authNr");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Non-integer text throws NumberFormatException here as well, which ends
                // construction.
                tranId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                tranId = ((Number)obj).longValue();
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object obj = soapObject.getProperty("tranType");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tranType = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                tranType = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseDesc = (String)obj;
            }
        }
    }
    /**
     * Returns the field for index 0 to 13 in declaration order. The int, boolean and long fields
     * come back boxed as Integer, Boolean and Long, which matches the types named at the same
     * index in getPropertyInfo.
     */
    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex){
        case 0:
            return encryptedTrxData;
        case 1:
            return scriptTemplate1;
        case 2:
            return scriptTemplate2;
        case 3:
            return tranStatus;
        case 4:
            return amountApproved;
        case 5:
            return amountApprovedSpecified;
        case 6:
            return authNr;
        case 7:
            return authResponseCode;
        case 8:
            return authResponseDesc;
        case 9:
            return tenderType;
        case 10:
            return tranId;
        case 11:
            return tranType;
        case 12:
            return responseCode;
        case 13:
            return responseDesc;
        }
        // Any index outside 0 to 13, including a negative one, yields null rather than an
        // exception.
        return null;
    }
    
    
       /**
        * Must equal the number of cases in getProperty and getPropertyInfo. Adding a field means
        * raising this count and adding a case at the same index in both switches.
        */
       @Override
        public int getPropertyCount() {
            return 14;
        }
        /**
         * Fills info with the element name and type for an index; these names are the same ones
         * the constructor looks up, and the properties table is never read.
         */
        @Override
        public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
            switch (propertyIndex){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "encryptedTrxData";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "scriptTemplate1";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "scriptTemplate2";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranStatus";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            case 5:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authNr";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseCode";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseDesc";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tenderType";
                break;
            // tranId is described as Long.class to match the boxed Long that getProperty returns
            // at index 10.
            case 10:
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            // An unknown index leaves info with whatever name and type the caller already set.
            default:break;
            }
        }
        /**
         * Empty body: a value passed for any index, in or out of 0 to 13, is discarded without
         * error.
         */
        @Override
        public void setProperty(int index, Object value) {
        }   
}
