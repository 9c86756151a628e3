/*
 * Maps a SOAP reply carrying rechargePin, voucherSerialNr and transaction result fields onto
 * public fields, and describes them back to ksoap2 by index. The SoapObject constructor fills each
 * field from the child of the same name. Text from a SoapPrimitive is parsed to the field's type,
 * and a String, Number or Boolean is used directly. getPropertyCount, getProperty and
 * getPropertyInfo agree on twelve indices in field declaration order. setProperty has an empty
 * body, so writes by index are lost.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimeWiCodePurchaseConfirmResponse  implements  KvmSerializable {
    
    /**
     * Taken as text from a SoapPrimitive or String child; it stays null if the element is absent
     * or holds another type.
     */
    public String rechargePin;
    
    public String voucherSerialNr;
    
    /**
     * Parsed from text with Integer.parseInt or narrowed from a Number with intValue; it is 0 when
     * absent.
     */
    public int amountApproved;
    
    public boolean amountApprovedSpecified;
    
    public String authNr;
    
    public String authResponseCode;
    
    public String authResponseDesc;
    
    public String tenderType;
    
    /**
     * Read as a long, so values past the int range survive; it is 0 when the element is missing.
     */
    public long tranId;
    
    public String tranType;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bAirtimeWiCodePurchaseConfirmResponse()
    {
    }
    
    /**
     * Each field is filled only if its named child exists and has a usable type. A missing child
     * affects only its own field, but a parse failure stops the whole constructor.
     */
    public bAirtimeWiCodePurchaseConfirmResponse(SoapObject soapObject)
    {
        // With null input the object keeps all its defaults instead of failing.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("rechargePin"))
        {
            Object obj = soapObject.getProperty("rechargePin");
            // The class match is exact, so only a SoapPrimitive itself is converted through
            // toString here.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                rechargePin = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                rechargePin = (String)obj;
            }
        }
        if (soapObject.hasProperty("voucherSerialNr"))
        {
            Object obj = soapObject.getProperty("voucherSerialNr");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                voucherSerialNr = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                voucherSerialNr = (String)obj;
            }
        }
        if (soapObject.hasProperty("amountApproved"))
        {
            Object obj = soapObject.getProperty("amountApproved");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Whole-number text only: 75 parses to 75, but 75.00 or a value past 2147483647
                // throws NumberFormatException.
                amountApproved = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // A Double 75.9 narrows to 75, and a Long beyond int range wraps.
                amountApproved = ((Number)obj).intValue();
            }
        }
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // parseBoolean yields true only for true in any letter case; other text such as 1
                // gives false.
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
                // Non-integer text throws NumberFormatException, which ends construction.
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
     * Indices 0 to 11 follow field declaration order, the same order in which getPropertyInfo
     * names them. The primitives come back boxed as Integer, Boolean and Long.
     */
    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex){
        case 0:
            return rechargePin;
        case 1:
            return voucherSerialNr;
        case 2:
            return amountApproved;
        case 3:
            return amountApprovedSpecified;
        case 4:
            return authNr;
        case 5:
            return authResponseCode;
        case 6:
            return authResponseDesc;
        case 7:
            return tenderType;
        case 8:
            return tranId;
        case 9:
            return tranType;
        case 10:
            return responseCode;
        case 11:
            return responseDesc;
        }
        // Any other index, including 12 and 13, returns null.
        return null;
    }
    
    
       /**
        * Twelve equals the number of cases in both switches. Changing the field list means
        * updating this count and both switches at matching indices.
        */
       @Override
        public int getPropertyCount() {
            return 12;
        }
        /**
         * Gives ksoap2 the element name and type for each index; the names match those the
         * constructor looks up, and the properties table is unused.
         */
        @Override
        public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
            switch (propertyIndex){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "rechargePin";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "voucherSerialNr";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authNr";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseCode";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseDesc";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tenderType";
                break;
            // tranId uses Long.class, consistent with the Long that getProperty returns at index
            // 8.
            case 8:
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            // An unknown index leaves info unchanged.
            default:break;
            }
        }
        /**
         * Ignores its arguments, so setting values by index leaves every field as it was.
         */
        @Override
        public void setProperty(int index, Object value) {
        }   
}
