/*
 * Holds the data of a wiCode confirmation message for ksoap2: reverse flags, the wiCode, an
 * amount, contact details, merchant and original transaction ids, descriptions, a nested
 * transaction basket, a user reference, nested session details and a VAT flag. The SoapObject
 * constructor converts each child by name into a boolean, int, long, String or nested object.
 * getPropertyCount, getProperty and getPropertyInfo expose the same fourteen values by index for
 * serialization. All three follow one order, from reverse at 0 to vatIncluded at 13, so they must
 * be edited together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//bWiCodeConfirmRequest
public class bWiCodeConfirmRequest implements KvmSerializable { 
    /**
     * The primitive fields default to false or 0 when the message lacks them. After construction,
     * a missing value therefore can't be told apart from an explicit false or 0.
     */
    public boolean reverse;
    public boolean reverseSpecified;
    public String wiCode;
    public int amount;
    public String email;
    public long merchantId;
    public String mobileNr;
    public long originalTranId;
    public String originalTranType;
    public String tranDescription;
    public VectortransactionBasketE transactionBasket;
    public String userRef;
    public userSessionDetails userSessionDetails;
    public boolean vatIncluded;
    
    public bWiCodeConfirmRequest(){}
    
    /**
     * Each child is looked up by name, so message order does not matter. A null message or an
     * absent child leaves the Java defaults: null, 0 or false.
     */
    public bWiCodeConfirmRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        // A boolean comes either from a SoapPrimitive's text through Boolean.parseBoolean or from
        // an already boxed Boolean, which is unboxed. parseBoolean yields true only for "true" in
        // any letter case, so "1" or "yes" give false.
        if (soapObject.hasProperty("reverse"))
        {
            Object j1 = soapObject.getProperty("reverse");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             reverse = Boolean.parseBoolean(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Boolean)
            {
             reverse = (Boolean) j1;                
                
            }
        }        
        if (soapObject.hasProperty("reverseSpecified"))
        {
            Object j1 = soapObject.getProperty("reverseSpecified");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             reverseSpecified = Boolean.parseBoolean(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Boolean)
            {
             reverseSpecified = (Boolean) j1;                
                
            }
        }        
        // A string field takes a SoapPrimitive's text or a plain String. Any other value,
        // including null, leaves the field null.
        if (soapObject.hasProperty("wiCode"))
        {
            Object j1 = soapObject.getProperty("wiCode");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             wiCode = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             wiCode = (String) j1;                
                
            }
        }        
        // A SoapPrimitive's text is parsed with Integer.parseInt, so "1500" gives 1500. Text such
        // as "15.00", or a number above 2147483647, throws NumberFormatException and ends
        // construction.
        if (soapObject.hasProperty("amount"))
        {
            Object j1 = soapObject.getProperty("amount");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             amount = Integer.parseInt(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Number)
            {
             amount = (Integer) j1;                
                
            }
        }        
        if (soapObject.hasProperty("email"))
        {
            Object j1 = soapObject.getProperty("email");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             email = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             email = (String) j1;                
                
            }
        }        
        // A long field parses the text with Long.parseLong or takes longValue() of any Number, so
        // an Integer 42 becomes 42L.
        if (soapObject.hasProperty("merchantId"))
        {
            Object j1 = soapObject.getProperty("merchantId");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             merchantId = Long.parseLong(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Number)
            {
             merchantId = ((Number) j1).longValue();                
                
            }
        }        
        if (soapObject.hasProperty("mobileNr"))
        {
            Object j1 = soapObject.getProperty("mobileNr");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             mobileNr = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             mobileNr = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("originalTranId"))
        {
            Object j1 = soapObject.getProperty("originalTranId");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             originalTranId = Long.parseLong(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Number)
            {
             originalTranId = ((Number) j1).longValue();                
                
            }
        }        
        if (soapObject.hasProperty("originalTranType"))
        {
            Object j1 = soapObject.getProperty("originalTranType");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             originalTranType = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             originalTranType = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("tranDescription"))
        {
            Object j1 = soapObject.getProperty("tranDescription");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             tranDescription = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             tranDescription = (String) j1;                
                
            }
        }        
        // The basket child must be a SoapObject, and it is handed to the VectortransactionBasketE
        // constructor to parse.
        if (soapObject.hasProperty("transactionBasket"))
        {
            SoapObject j1 = (SoapObject)soapObject.getProperty("transactionBasket");
             transactionBasket = new  VectortransactionBasketE(j1);
        }        
        if (soapObject.hasProperty("userRef"))
        {
            Object j1 = soapObject.getProperty("userRef");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             userRef = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             userRef = (String) j1;                
                
            }
        }        
        // Parsed the same way, by the userSessionDetails constructor from a SoapObject child.
        if (soapObject.hasProperty("userSessionDetails"))
        {
            SoapObject j1 = (SoapObject)soapObject.getProperty("userSessionDetails");
             userSessionDetails = new  userSessionDetails(j1);
        }        
        if (soapObject.hasProperty("vatIncluded"))
        {
            Object j1 = soapObject.getProperty("vatIncluded");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             vatIncluded = Boolean.parseBoolean(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Boolean)
            {
             vatIncluded = (Boolean) j1;                
                
            }
        }
    }
    /**
     * Primitive fields are returned autoboxed, for example amount as an Integer. Indexes outside 0
     * to 13 return null.
     */
    @Override
    public Object getProperty(int propertyIndex) {
         switch(propertyIndex){
            case 0:
                return reverse;
            case 1:
                return reverseSpecified;
            case 2:
                return wiCode;
            case 3:
                return amount;
            case 4:
                return email;
            case 5:
                return merchantId;
            case 6:
                return mobileNr;
            case 7:
                return originalTranId;
            case 8:
                return originalTranType;
            case 9:
                return tranDescription;
            case 10:
                return transactionBasket;
            case 11:
                return userRef;
            case 12:
                return userSessionDetails;
            case 13:
                return vatIncluded;
           default:
                return null;       
        } 
    }

    /**
     * Must stay equal to the fourteen indexes handled in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 14;
    }

    /**
     * Fills the element name and type for one index. The Hashtable argument is not read, and an
     * unknown index leaves info unchanged.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
    
         switch(index){
            case 0:
                 info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "reverse";
                break;
            case 1:
                 info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "reverseSpecified";
                break;
            case 2:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "wiCode";
                break;
            case 3:
                 info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amount";
                break;
            case 4:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 5:
                 // The long fields merchantId and originalTranId report Long.class as their type.
                 info.type = Long.class;
                info.name = "merchantId";
                break;
            case 6:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "mobileNr";
                break;
            case 7:
                 info.type = Long.class;
                info.name = "originalTranId";
                break;
            case 8:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "originalTranType";
                break;
            case 9:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDescription";
                break;
            case 10:
                 // The basket reports PropertyInfo.VECTOR_CLASS rather than its own class, unlike
                 // userSessionDetails at index 12, which reports its own class.
                 info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "transactionBasket";
                break;
            case 11:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "userRef";
                break;
            case 12:
                 info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            case 13:
                 info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "vatIncluded";
                break;
            default:break;
        } 
    }

    /**
     * Ignores its arguments, so fields are set only by the constructor or by direct assignment.
     */
    @Override
    public void setProperty(int arg0, Object arg1) {
        
    }


}
