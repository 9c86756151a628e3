/*
 * Maps one transaction-history entry between a ksoap2 SoapObject and plain public fields. The
 * SoapObject constructor copies each known property by name into the matching field, converting
 * SOAP text to int, long or boolean where needed. getProperty, getPropertyCount and
 * getPropertyInfo then expose the same eight fields back to ksoap2 by position. Those three
 * methods share one index order, 0 for rspCodDescr through 7 for tranType, so adding or moving a
 * field means changing all three together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class trxHistoryRecord implements KvmSerializable
{
    public String rspCodDescr;
    public String rspCode;
    
    /**
     * Defaults to 0 when the response carries no tranAmount, so a zero here does not show whether
     * the value was sent.
     */
    public int tranAmount;
    
    public String tranDate;
    
    /**
     * Read as its own property, independently of tranDate; the constructor never sets one from the
     * other.
     */
    public boolean tranDateSpecified;
    
    public String tranDesc;
    
    /**
     * Held as a 64-bit long, so ids above Integer.MAX_VALUE are kept without overflow.
     */
    public long tranId;
    
    public String tranType;
    
    
    /**
     * Leaves every field at its Java default (null, 0 or false), for callers that fill the fields
     * directly.
     */
    public trxHistoryRecord () 
    {
    };
    
    /**
     * Each property is looked up by its exact name; a name absent from the SoapObject, or present
     * with a null value, leaves that field at its default instead of failing.
     */
    public trxHistoryRecord(SoapObject soapObject) 
    {
        // A null response yields the same empty record as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("rspCodDescr"))
        {
            java.lang.Object obj = soapObject.getProperty("rspCodDescr");
            // The class comparison is exact, so only a plain SoapPrimitive takes the text path;
            // any other object falls to the instanceof test below and is ignored unless it is
            // already a String.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rspCodDescr");
                rspCodDescr = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                rspCodDescr = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("rspCode"))
        {
            java.lang.Object obj = soapObject.getProperty("rspCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("rspCode");
                rspCode = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                rspCode = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("tranAmount"))
        {
            java.lang.Object obj = soapObject.getProperty("tranAmount");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranAmount");
                // Text such as "1500" becomes 1500; text that is not a whole number within int
                // range throws NumberFormatException out of the constructor, and no record is
                // produced.
                tranAmount = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Number){
                // A value already decoded to a Number is narrowed with intValue, so a Double of
                // 12.75 is stored as 12.
                tranAmount = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("tranDate"))
        {
            java.lang.Object obj = soapObject.getProperty("tranDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranDate");
                tranDate = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                tranDate = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("tranDateSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("tranDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranDateSpecified");
                // Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or
                // "yes" becomes false.
                tranDateSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                tranDateSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("tranDesc"))
        {
            java.lang.Object obj = soapObject.getProperty("tranDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranDesc");
                tranDesc = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                tranDesc = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("tranId"))
        {
            java.lang.Object obj = soapObject.getProperty("tranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranId");
                // As with tranAmount, non-numeric text throws NumberFormatException; "9000000000"
                // parses because the field is a long.
                tranId = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Number){
                tranId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            java.lang.Object obj = soapObject.getProperty("tranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranType");
                tranType = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                tranType = (java.lang.String) obj;
            }
        }
    }

    /**
     * Indexes follow the same order as getPropertyInfo; primitive fields are boxed on return, and
     * an index outside 0 to 7 returns null.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return this.rspCodDescr;
            case 1:
                return this.rspCode;
            case 2:
                return this.tranAmount;
            case 3:
                return this.tranDate;
            case 4:
                return this.tranDateSpecified;
            case 5:
                return this.tranDesc;
            case 6:
                return this.tranId;
            case 7:
                return this.tranType;
            default:
                return null;
        }
        
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in getProperty and getPropertyInfo, since ksoap2 walks
        // indices from 0 up to this count.
        return 8;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "rspCodDescr";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "rspCode";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "tranAmount";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDate";
                break;
            case 4:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "tranDateSpecified";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDesc";
                break;
            case 6:
                // Uses Long.class directly, matching the boxed long that getProperty returns for
                // index 6.
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            // An unknown index leaves info unchanged.
            default:break;
        }
        
    }

    /**
     * Ignores every index and value, so fields get their values only through the SoapObject
     * constructor or direct assignment.
     */
    @Override
    public void setProperty(int index, Object value) {
    }

}
