/*
 * Converts one basket line of a transaction between a ksoap2 SoapObject and seven public fields.
 * The SoapObject constructor checks each of the seven property names on its own and copies what it
 * finds. It parses numbers from SoapPrimitive text and takes Number or String values directly.
 * getProperty and getPropertyInfo use the same switch order: amount, amountText, itemAmount,
 * itemAmountText, itemDescription, nrItems and sku, at indices 0 to 6. getPropertyCount returns 7,
 * so ksoap2 sees a consistent field list only while the three methods agree. Each amount exists
 * both as an int and as a separate text field, and nothing here derives one from the other.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class transactionBasketE implements KvmSerializable 
{
    public int amount;
    public String amountText;
    public int itemAmount;
    public String itemAmountText;
    public String itemDescription;
    public int nrItems;
    public String sku;

    public transactionBasketE()
    {
        
    }

    //Constructor
    @SuppressWarnings("ConvertToStringRepresentation")
    public transactionBasketE(SoapObject soapObject)
    {
        // A null source leaves the three ints at 0 and the four strings null.
        if (soapObject == null)
            return;
                if (soapObject.hasProperty("amount"))
        {
            Object mamount = soapObject.getProperty("amount");
            // Only an object whose class is exactly SoapPrimitive takes the parsing branch; any
            // other value falls through to the Number check.
            if (mamount != null && mamount.getClass().equals(SoapPrimitive.class)){
                // Integer.parseInt turns text 250 into 250 and -5 into -5. Text such as 2.50 or
                // 3,000 throws NumberFormatException, which ends the constructor with the later
                // fields unset.
                this.amount = Integer.parseInt(((SoapPrimitive)mamount).toString());
            }
            else if(mamount != null && mamount instanceof Number)
            {
                this.amount =  (java.lang.Integer) mamount;
            }
        }
        if (soapObject.hasProperty("amountText"))
        {
            Object mamountText = soapObject.getProperty("amountText");
            if (mamountText != null && mamountText.getClass().equals(SoapPrimitive.class)){
                this.amountText = ((SoapPrimitive)mamountText).toString();
            }
            else if(mamountText != null && mamountText instanceof String)
            {
                // A value that is neither a SoapPrimitive nor a String is ignored, so amountText
                // stays null.
                this.amountText =  (java.lang.String) mamountText;
            }
        }
        if (soapObject.hasProperty("itemAmount"))
        {
            Object mitemAmount = soapObject.getProperty("itemAmount");
            if (mitemAmount != null && mitemAmount.getClass().equals(SoapPrimitive.class)){
                this.itemAmount = Integer.parseInt(((SoapPrimitive)mitemAmount).toString());
            }
            else if(mitemAmount != null && mitemAmount instanceof Number)
            {
                this.itemAmount =  (java.lang.Integer) mitemAmount;
            }
        }
        if (soapObject.hasProperty("itemAmountText"))
        {
            Object mitemAmountText = soapObject.getProperty("itemAmountText");
            if (mitemAmountText != null && mitemAmountText.getClass().equals(SoapPrimitive.class)){
                this.itemAmountText = ((SoapPrimitive)mitemAmountText).toString();
            }
            else if(mitemAmountText != null && mitemAmountText instanceof String)
            {
                this.itemAmountText =  (java.lang.String) mitemAmountText;
            }
        }
        if (soapObject.hasProperty("itemDescription"))
        {
            Object mitemDescription = soapObject.getProperty("itemDescription");
            if (mitemDescription != null && mitemDescription.getClass().equals(SoapPrimitive.class)){
                this.itemDescription = ((SoapPrimitive)mitemDescription).toString();
            }
            else if(mitemDescription != null && mitemDescription instanceof String)
            {
                this.itemDescription =  (java.lang.String) mitemDescription;
            }
        }
        if (soapObject.hasProperty("nrItems"))
        {
            Object mnrItems = soapObject.getProperty("nrItems");
            if (mnrItems != null && mnrItems.getClass().equals(SoapPrimitive.class)){
                // nrItems is parsed the same way as the amounts, so a non-integer count also
                // throws.
                this.nrItems = Integer.parseInt(((SoapPrimitive)mnrItems).toString());
            }
            else if(mnrItems != null && mnrItems instanceof Number)
            {
                this.nrItems =  (java.lang.Integer) mnrItems;
            }
        }
        if (soapObject.hasProperty("sku"))
        {
            Object msku = soapObject.getProperty("sku");
            if (msku != null && msku.getClass().equals(SoapPrimitive.class)){
                this.sku = ((SoapPrimitive)msku).toString();
            }
            else if(msku != null && msku instanceof String)
            {
                this.sku =  (java.lang.String) msku;
            }
        }
    }
    public Object getProperty(int propertyIndex) 
    {
        // Each case returns directly, so no break is needed. Ints come back boxed as Integer, and
        // an index outside 0 to 6 reaches the final null.
        switch(propertyIndex)
        {
            case 0:
                return this.amount;
            case 1:
                return this.amountText;
            case 2:
                return this.itemAmount;
            case 3:
                return this.itemAmountText;
            case 4:
                return this.itemDescription;
            case 5:
                return this.nrItems;
            case 6:
                return this.sku;
        }
        return null;
    }
    public int getPropertyCount() 
    {
        // Counts the cases in the two switches below; a field added to those switches without
        // raising this number stays hidden from the count.
        return 7;
    }

    public void setProperty(int arg0, Object arg1) 
    {
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) 
    {
        // Each case must end in break, since falling through would overwrite name and type with
        // those of the next index. The default case and any unknown index leave info unchanged.
        switch(propertyIndex)
        {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amount";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "amountText";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "itemAmount";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "itemAmountText";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "itemDescription";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "nrItems";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "sku";
                break;
            default:break;
        }
    }

}
