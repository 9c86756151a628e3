/*
 * Holds a purchase response as a ksoap2 KvmSerializable with ten properties. The SoapObject
 * constructor fills the fields from a received reply, and the three index-based methods describe
 * the same fields for the serializer. Each field is filled only when the reply carries that
 * property and its value is a SoapPrimitive or an already typed Java value. Otherwise the field
 * keeps null, 0 or false. getPropertyCount, getProperty and getPropertyInfo must use the same
 * index order 0 to 9.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimeWiCodePurchaseResponse implements KvmSerializable
{
    /**
     * Numeric and boolean fields cannot hold null, so a missing property and an explicit zero or
     * false look the same after parsing.
     */
    public int amountApproved;
    /**
     * Read on its own, apart from amountApproved; the constructor does not link the two values.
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

    public bAirtimeWiCodePurchaseResponse()
    {
    }

    public bAirtimeWiCodePurchaseResponse(SoapObject soapObject)
    {
        // With no SoapObject every field stays at its default, as with the no-argument
        // constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("amountApproved"))
        {
            Object obj = soapObject.getProperty("amountApproved");
            // Only the exact SoapPrimitive class takes this path. Its text must be a plain int, so
            // "150" gives 150, while "150.00" or empty text throws NumberFormatException and stops
            // the remaining properties from being read.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                amountApproved = Integer.parseInt(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Number){
               // A boxed Number is narrowed with intValue, dropping any fraction, so a Double of
               // 150.9 gives 150.
               amountApproved = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object obj = soapObject.getProperty("amountApprovedSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                // Text other than "true", ignoring case, gives false; "1" gives false without an
                // exception.
                amountApprovedSpecified = Boolean.parseBoolean(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Boolean){
               amountApprovedSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("authNr"))
        {
            Object obj = soapObject.getProperty("authNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                authNr = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               authNr = (String) obj;
            }
        }
        if (soapObject.hasProperty("authResponseCode"))
        {
            Object obj = soapObject.getProperty("authResponseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                authResponseCode = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               authResponseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("authResponseDesc"))
        {
            Object obj = soapObject.getProperty("authResponseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                authResponseDesc = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               authResponseDesc = (String) obj;
            }
        }
        if (soapObject.hasProperty("tenderType"))
        {
            Object obj = soapObject.getProperty("tenderType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                tenderType = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               tenderType = (String) obj;
            }
        }
        if (soapObject.hasProperty("tranId"))
        {
            Object obj = soapObject.getProperty("tranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                // Long.parseLong needs plain digits with an optional sign, so "1234567890123"
                // parses but "1,234" throws NumberFormatException.
                tranId = Long.parseLong(((SoapPrimitive) obj).toString());
            }
            else if (obj!= null && obj instanceof Number){
               tranId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object obj = soapObject.getProperty("tranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                tranType = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               tranType = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                // The string fields keep the text exactly as received, without trimming or case
                // change.
                responseCode = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                responseDesc = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               responseDesc = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index)
    {
        // Each index must return the field that getPropertyInfo names for it. Primitives are
        // returned boxed, so tranId comes back as a Long.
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
        // Indexes outside 0 to 9 give null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Ten matches indexes 0 to 9 in both switch statements; changing the field list means
        // changing all three methods together.
        return 10;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) 
    {
        switch(index){
        case 0:
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "amountApproved";
            break;
        }
        case 1:
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "amountApprovedSpecified";
            break;
        }
        case 2:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "authNr";
            break;
        }
        case 3:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "authResponseCode";
            break;
        }
        case 4:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "authResponseDesc";
            break;
        }
        case 5:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "tenderType";
            break;
        }
        case 6:
        {
            // The Long class is given as the element type, matching the boxed value getProperty
            // returns for index 6.
            info.type = Long.class;
            info.name = "tranId";
            break;
        }
        case 7:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "tranType";
            break;
        }
        case 8:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
            break;
        }
        case 9:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
            break;
        }
        // Indexes outside 0 to 9 leave info as it was passed in.
        default:
            break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
    }
}
