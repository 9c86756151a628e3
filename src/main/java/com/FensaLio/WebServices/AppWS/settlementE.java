/*
 * Holds one settlement record that is read from a ksoap2 SoapObject and written back out through
 * the KvmSerializable index methods. The SoapObject constructor looks up each of the six named
 * properties separately. A missing or null property leaves its field at its default of 0, 0.0,
 * false or null. getProperty and getPropertyInfo both order the fields as advancepaymentamount,
 * amount, amountSpecified, date, dateSpecified and percentage, at indices 0 to 5, and
 * getPropertyCount returns 6. Reordering or adding a field means changing all three together. The
 * two Specified flags are read on their own, and nothing here ties them to amount or date.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class settlementE implements KvmSerializable 
{
    public double advancepaymentamount;
    public int amount;
    public boolean amountSpecified;
    public String date;
    public boolean dateSpecified;
    public double percentage;

    public String getInnerText() {
        return null;
    }

    public void setInnerText(String innerText) {
    }

    public settlementE()
    {
        
    }

    //Constructor
    @SuppressWarnings("ConvertToStringRepresentation")
    public settlementE(SoapObject soapObject)
    {
        // A null source returns at once, with every field left at its default.
        if (soapObject == null)
            return;
                if (soapObject.hasProperty("advancepaymentamount"))
        {
            Object madvancepaymentamount = soapObject.getProperty("advancepaymentamount");
            // Text from a SoapPrimitive goes through Double.parseDouble, so 12.50 becomes 12.5.
            // Text that is not a number throws NumberFormatException, and the constructor stops
            // with the later fields unset.
            if (madvancepaymentamount != null && madvancepaymentamount.getClass().equals(SoapPrimitive.class)){
                this.advancepaymentamount = Double.parseDouble(((SoapPrimitive)madvancepaymentamount).toString());
            }
            else if(madvancepaymentamount != null && madvancepaymentamount instanceof Number)
            {
                this.advancepaymentamount =  (java.lang.Double) madvancepaymentamount;
            }
        }
        if (soapObject.hasProperty("amount"))
        {
            Object mamount = soapObject.getProperty("amount");
            if (mamount != null && mamount.getClass().equals(SoapPrimitive.class)){
                // Integer.parseInt accepts only whole-number text, so 100 gives 100 but 100.5
                // throws NumberFormatException.
                this.amount = Integer.parseInt(((SoapPrimitive)mamount).toString());
            }
            else if(mamount != null && mamount instanceof Number)
            {
                this.amount =  (java.lang.Integer) mamount;
            }
        }
        if (soapObject.hasProperty("amountSpecified"))
        {
            Object mamountSpecified = soapObject.getProperty("amountSpecified");
            if (mamountSpecified != null && mamountSpecified.getClass().equals(SoapPrimitive.class)){
                // Boolean.parseBoolean yields true only for the text true in any letter case, so
                // TRUE gives true while 1 or yes give false; it never throws.
                this.amountSpecified = Boolean.parseBoolean(((SoapPrimitive)mamountSpecified).toString());
            }
            else if(mamountSpecified != null && mamountSpecified instanceof Boolean)
            {
                this.amountSpecified =  (java.lang.Boolean) mamountSpecified;
            }
        }
        if (soapObject.hasProperty("date"))
        {
            Object mdate = soapObject.getProperty("date");
            if (mdate != null && mdate.getClass().equals(SoapPrimitive.class)){
                // The date is kept as the raw text of the element, with no parsing or format
                // check.
                this.date = ((SoapPrimitive)mdate).toString();
            }
            else if(mdate != null && mdate instanceof String)
            {
                this.date =  (java.lang.String) mdate;
            }
        }
        if (soapObject.hasProperty("dateSpecified"))
        {
            Object mdateSpecified = soapObject.getProperty("dateSpecified");
            if (mdateSpecified != null && mdateSpecified.getClass().equals(SoapPrimitive.class)){
                this.dateSpecified = Boolean.parseBoolean(((SoapPrimitive)mdateSpecified).toString());
            }
            else if(mdateSpecified != null && mdateSpecified instanceof Boolean)
            {
                this.dateSpecified =  (java.lang.Boolean) mdateSpecified;
            }
        }
        if (soapObject.hasProperty("percentage"))
        {
            Object mpercentage = soapObject.getProperty("percentage");
            if (mpercentage != null && mpercentage.getClass().equals(SoapPrimitive.class)){
                this.percentage = Double.parseDouble(((SoapPrimitive)mpercentage).toString());
            }
            else if(mpercentage != null && mpercentage instanceof Number)
            {
                this.percentage =  (java.lang.Double) mpercentage;
            }
        }
    }
    public Object getProperty(int propertyIndex) 
    {
        // Primitive fields come back boxed, for example amount as an Integer and percentage as a
        // Double; an index outside 0 to 5 gives null.
        if(propertyIndex==0)
        {
            return this.advancepaymentamount;
        }
        if(propertyIndex==1)
        {
            return this.amount;
        }
        if(propertyIndex==2)
        {
            return this.amountSpecified;
        }
        if(propertyIndex==3)
        {
            return this.date;
        }
        if(propertyIndex==4)
        {
            return this.dateSpecified;
        }
        if(propertyIndex==5)
        {
            return this.percentage;
        }
        return null;
    }
    public int getPropertyCount() 
    {
        return 6;
    }

    public void setProperty(int arg0, Object arg1)
    {
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) 
    {
        // Indices outside 0 to 5 match no branch and leave info as it was passed in.
        if(propertyIndex == 0)
        {
            // Double.class is set directly as the type for both double fields, at index 0 and
            // index 5.
            info.type = Double.class;
            info.name = "advancepaymentamount";
        }
        if(propertyIndex == 1)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "amount";
        }
        if(propertyIndex == 2)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "amountSpecified";
        }
        if(propertyIndex == 3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "date";
        }
        if(propertyIndex == 4)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "dateSpecified";
        }
        if(propertyIndex == 5)
        {
            info.type = Double.class;
            info.name = "percentage";
        }
    }

}
