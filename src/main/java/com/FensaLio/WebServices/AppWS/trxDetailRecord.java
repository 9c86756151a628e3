/*
 * Holds one transaction detail record, read from a ksoap2 SoapObject and serialized back through
 * the KvmSerializable index methods. The SoapObject constructor reads twelve scalar properties by
 * name. It then builds the two collections, basketItem and detailNameValue, when their names are
 * present. getProperty and getPropertyInfo list the fourteen fields in the same order: tranId
 * through rspDesc as indices 0 to 11, and the two collections as 12 and 13. getPropertyCount
 * returns 14, so all three methods must be edited together. Amounts appear both as int values and
 * as separate text fields, and rspCode and rspDesc are kept as raw strings with no checking.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class trxDetailRecord implements KvmSerializable 
{
    /**
     * tranId is a long, the only 64-bit field here, so it can hold ids beyond the int limit of
     * 2147483647.
     */
    public long tranId;
    public String tranType;
    public String tranDesc;
    public String tranDate;
    public int tranAmount;
    public String tranAmountText;
    public int vatAmount;
    public String vatAmountText;
    public String userRef;
    public String uniqueTranRef;
    public String rspCode;
    public String rspDesc;
    public VectortransactionBasketE basketItem;
    public VectornameValuePair detailNameValue;

    public trxDetailRecord()
    {
        
    }

    //Constructor
    @SuppressWarnings("ConvertToStringRepresentation")
    public trxDetailRecord(SoapObject soapObject)
    {
        // A null source leaves tranId, tranAmount and vatAmount at 0, and all strings and both
        // collections null.
        if (soapObject == null)
            return;
                // Each property block is independent, so a record without tranId still fills every
                // other field it carries.
                if (soapObject.hasProperty("tranId"))
        {
            Object mtranId = soapObject.getProperty("tranId");
            if (mtranId != null && mtranId.getClass().equals(SoapPrimitive.class)){
                // Long.parseLong accepts values up to 9223372036854775807, so text 5000000000,
                // which would overflow an int, parses here as 5000000000. Non-numeric text throws
                // NumberFormatException.
                this.tranId = Long.parseLong(((SoapPrimitive)mtranId).toString());
            }
            else if(mtranId != null && mtranId instanceof Number)
            {
                // Any Number is converted through longValue, so an Integer 42 becomes 42L without
                // a cast to Long.
                this.tranId =  ((Number) mtranId).longValue();
            }
        }
        if (soapObject.hasProperty("tranType"))
        {
            Object mtranType = soapObject.getProperty("tranType");
            if (mtranType != null && mtranType.getClass().equals(SoapPrimitive.class)){
                // A SoapPrimitive string is kept as its text and a plain String value is assigned
                // as it is; any other type leaves the field null.
                this.tranType = ((SoapPrimitive)mtranType).toString();
            }
            else if(mtranType != null && mtranType instanceof String)
            {
                this.tranType =  (java.lang.String) mtranType;
            }
        }
        if (soapObject.hasProperty("tranDesc"))
        {
            Object mtranDesc = soapObject.getProperty("tranDesc");
            if (mtranDesc != null && mtranDesc.getClass().equals(SoapPrimitive.class)){
                this.tranDesc = ((SoapPrimitive)mtranDesc).toString();
            }
            else if(mtranDesc != null && mtranDesc instanceof String)
            {
                this.tranDesc =  (java.lang.String) mtranDesc;
            }
        }
        if (soapObject.hasProperty("tranDate"))
        {
            Object mtranDate = soapObject.getProperty("tranDate");
            if (mtranDate != null && mtranDate.getClass().equals(SoapPrimitive.class)){
                // tranDate is stored as the element's text, with no date parsing.
                this.tranDate = ((SoapPrimitive)mtranDate).toString();
            }
            else if(mtranDate != null && mtranDate instanceof String)
            {
                this.tranDate =  (java.lang.String) mtranDate;
            }
        }
        if (soapObject.hasProperty("tranAmount"))
        {
            Object mtranAmount = soapObject.getProperty("tranAmount");
            if (mtranAmount != null && mtranAmount.getClass().equals(SoapPrimitive.class)){
                // Unlike tranId, this amount is parsed as an int. Text above 2147483647 or with
                // decimals throws NumberFormatException and stops the constructor, leaving later
                // fields at their defaults.
                this.tranAmount = Integer.parseInt(((SoapPrimitive)mtranAmount).toString());
            }
            else if(mtranAmount != null && mtranAmount instanceof Number)
            {
                this.tranAmount =  (java.lang.Integer) mtranAmount;
            }
        }
        if (soapObject.hasProperty("tranAmountText"))
        {
            Object mtranAmountText = soapObject.getProperty("tranAmountText");
            if (mtranAmountText != null && mtranAmountText.getClass().equals(SoapPrimitive.class)){
                this.tranAmountText = ((SoapPrimitive)mtranAmountText).toString();
            }
            else if(mtranAmountText != null && mtranAmountText instanceof String)
            {
                this.tranAmountText =  (java.lang.String) mtranAmountText;
            }
        }
        if (soapObject.hasProperty("vatAmount"))
        {
            Object mvatAmount = soapObject.getProperty("vatAmount");
            if (mvatAmount != null && mvatAmount.getClass().equals(SoapPrimitive.class)){
                // vatAmount uses the same int parsing as tranAmount; the two are read
                // independently and nothing checks one against the other.
                this.vatAmount = Integer.parseInt(((SoapPrimitive)mvatAmount).toString());
            }
            else if(mvatAmount != null && mvatAmount instanceof Number)
            {
                this.vatAmount =  (java.lang.Integer) mvatAmount;
            }
        }
        if (soapObject.hasProperty("vatAmountText"))
        {
            Object mvatAmountText = soapObject.getProperty("vatAmountText");
            if (mvatAmountText != null && mvatAmountText.getClass().equals(SoapPrimitive.class)){
                this.vatAmountText = ((SoapPrimitive)mvatAmountText).toString();
            }
            else if(mvatAmountText != null && mvatAmountText instanceof String)
            {
                this.vatAmountText =  (java.lang.String) mvatAmountText;
            }
        }
        if (soapObject.hasProperty("userRef"))
        {
            Object muserRef = soapObject.getProperty("userRef");
            if (muserRef != null && muserRef.getClass().equals(SoapPrimitive.class)){
                this.userRef = ((SoapPrimitive)muserRef).toString();
            }
            else if(muserRef != null && muserRef instanceof String)
            {
                this.userRef =  (java.lang.String) muserRef;
            }
        }
        if (soapObject.hasProperty("uniqueTranRef"))
        {
            Object muniqueTranRef = soapObject.getProperty("uniqueTranRef");
            if (muniqueTranRef != null && muniqueTranRef.getClass().equals(SoapPrimitive.class)){
                // uniqueTranRef, like userRef, is a plain string copied without any uniqueness or
                // format check.
                this.uniqueTranRef = ((SoapPrimitive)muniqueTranRef).toString();
            }
            else if(muniqueTranRef != null && muniqueTranRef instanceof String)
            {
                this.uniqueTranRef =  (java.lang.String) muniqueTranRef;
            }
        }
        if (soapObject.hasProperty("rspCode"))
        {
            Object mrspCode = soapObject.getProperty("rspCode");
            if (mrspCode != null && mrspCode.getClass().equals(SoapPrimitive.class)){
                // The response code and description are copied as text only; no value of rspCode
                // is checked or acted on here.
                this.rspCode = ((SoapPrimitive)mrspCode).toString();
            }
            else if(mrspCode != null && mrspCode instanceof String)
            {
                this.rspCode =  (java.lang.String) mrspCode;
            }
        }
        if (soapObject.hasProperty("rspDesc"))
        {
            Object mrspDesc = soapObject.getProperty("rspDesc");
            if (mrspDesc != null && mrspDesc.getClass().equals(SoapPrimitive.class)){
                this.rspDesc = ((SoapPrimitive)mrspDesc).toString();
            }
            else if(mrspDesc != null && mrspDesc instanceof String)
            {
                this.rspDesc =  (java.lang.String) mrspDesc;
            }
        }
        // the vectors read their items from the enclosing object
         if (soapObject.hasProperty("basketItem"))
        {
            // Built only when the property name exists. Otherwise basketItem stays null, and
            // getProperty then returns null for index 12.
            this.basketItem = new VectortransactionBasketE(soapObject);
        }
        if (soapObject.hasProperty("detailNameValue"))
        {
            // Likewise, detailNameValue stays null when its property is absent.
            this.detailNameValue = new VectornameValuePair(soapObject);
        }
    }
    public Object getProperty(int propertyIndex) 
    {
        // Cases return directly, with tranId boxed as a Long and the int amounts as Integer;
        // indices outside 0 to 13 reach the final null.
        switch(propertyIndex)
        {
            case 0:
                return this.tranId;
            case 1:
                return this.tranType;
            case 2:
                return this.tranDesc;
            case 3:
                return this.tranDate;
            case 4:
                return this.tranAmount;
            case 5:
                return this.tranAmountText;
            case 6:
                return this.vatAmount;
            case 7:
                return this.vatAmountText;
            case 8:
                return this.userRef;
            case 9:
                return this.uniqueTranRef;
            case 10:
                return this.rspCode;
            case 11:
                return this.rspDesc;
            case 12:
                // Returns a reference to the collection held by this record, so changes made
                // through it show in the record.
                return this.basketItem;
            case 13:
                return this.detailNameValue;
        }
        return null;
    }
    public int getPropertyCount() 
    {
        // Must equal the fourteen cases handled in each switch below.
        return 14;
    }

    public void setProperty(int arg0, Object arg1) 
    {
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) 
    {
        // Every case needs its break, or an index would have its name and type replaced by those
        // of the next case. Unknown indices leave info unchanged.
        switch(propertyIndex)
        {
            case 0:
                // Long.class is given directly because tranId is the one long field; the other
                // fields use PropertyInfo constants.
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDesc";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDate";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "tranAmount";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranAmountText";
                break;
            case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "vatAmount";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "vatAmountText";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "userRef";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "uniqueTranRef";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "rspCode";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "rspDesc";
                break;
            case 12:
                // Indices 12 and 13 are declared as vectors to match the collection objects that
                // getProperty returns for them.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "basketItem";
                break;
            case 13:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "detailNameValue";
                break;
            default:break;
        }
    }

}
