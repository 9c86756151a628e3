/*
 * Maps a SOAP request onto public fields and back, as a ksoap2 KvmSerializable. The SoapObject
 * constructor reads each element by name: it parses text held in a SoapPrimitive, or takes a value
 * that already arrives typed, and passes the two nested elements to their own types' constructors.
 * To write the object, ksoap2 calls getPropertyCount, then getPropertyInfo and getProperty with
 * the same index for each element. The two switches must therefore keep the same index-to-field
 * order. Fields are public and are read through getProperty when the envelope is serialized.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bCashPurchaseRequest implements KvmSerializable{
    
	/**
	 * Declared as an Integer element by getPropertyInfo; it stays 0 when a parsed message lacks
	 * the element or holds null, so a missing amount and an amount of 0 look the same.
	 */
	public int amount;
    
	public String email;
    
	public long merchantId;
    
	public String mobileNr;
    
	public long originalTranId;
    
	public String originalTranType;
    
	public String tranDescription;
    
	/**
	 * Nested list, exposed at index 7 and declared as VECTOR_CLASS rather than as its own class.
	 */
	public VectortransactionBasketE transactionBasket;
    
	public String userRef;
    
	public userSessionDetails userSessionDetails;
    
	public boolean vatIncluded;
    
    /**
     * Leaves every field at its Java default (0, null or false), for the caller to fill before the
     * request is sent.
     */
    public bCashPurchaseRequest(){}
    
    /**
     * A null soapObject returns at once, with all fields at their defaults. Elements are read in
     * field order, so an exception partway through leaves every later field unset.
     */
    public bCashPurchaseRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("amount"))
        {
            Object obj = soapObject.getProperty("amount");
            // The test compares exact classes, so a subclass of SoapPrimitive skips this branch,
            // also fails the Number test below, and leaves amount unchanged.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Integer.parseInt accepts only whole-number text: "1500" gives 1500, while
                // "15.00" or anything above 2147483647 throws NumberFormatException and stops the
                // constructor.
                amount = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // intValue narrows without an error, so a Long of 3000000000 becomes -1294967296.
                amount = ((Number) obj).intValue();
            }
        }
        if (soapObject.hasProperty("email"))
        {
            Object obj = soapObject.getProperty("email");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                email = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                email = (String)obj;
            }
        }
        if (soapObject.hasProperty("merchantId"))
        {
            Object obj = soapObject.getProperty("merchantId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Long.parseLong accepts whole numbers up to 9223372036854775807; decimal or
                // larger text throws NumberFormatException.
                merchantId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                merchantId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("mobileNr"))
        {
            Object obj = soapObject.getProperty("mobileNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                mobileNr = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                mobileNr = (String)obj;
            }
        }
        if (soapObject.hasProperty("originalTranId"))
        {
            Object obj = soapObject.getProperty("originalTranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                originalTranId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                originalTranId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("originalTranType"))
        {
            Object obj = soapObject.getProperty("originalTranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                originalTranType = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                originalTranType = (String)obj;
            }
        }
        if (soapObject.hasProperty("tranDescription"))
        {
            Object obj = soapObject.getProperty("tranDescription");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tranDescription = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                tranDescription = (String)obj;
            }
        }
        if (soapObject.hasProperty("transactionBasket"))
        {
            // The value is cast to SoapObject without a check, so a primitive in this element
            // throws ClassCastException, and an element that is present but null passes null to
            // the VectortransactionBasketE constructor.
            SoapObject child =(SoapObject)soapObject.getProperty("transactionBasket");
			transactionBasket = new VectortransactionBasketE(child);
        }
        if (soapObject.hasProperty("userRef"))
        {
            Object obj = soapObject.getProperty("userRef");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                userRef = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                userRef = (String)obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // Same unchecked cast as transactionBasket; the nested fields are filled by the
            // userSessionDetails constructor.
            SoapObject child =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(child);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            Object obj = soapObject.getProperty("vatIncluded");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or "yes"
                // gives false without an error.
                vatIncluded = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                vatIncluded = (boolean) obj;
            }
        }
    }
    
    @Override
    public Object getProperty(int index) {
        // Boxes the int, long and boolean fields on return; an index outside 0 to 10 returns null.
        switch(index){
            case 0:
                return amount;
            case 1:
                return email;
            case 2:
                return merchantId;
            case 3:
                return mobileNr;
            case 4:
                return originalTranId;
            case 5:
                return originalTranType;
            case 6:
                return tranDescription;
            case 7:
                return transactionBasket;
            case 8:
                return userRef;
            case 9:
                return userSessionDetails;
            case 10:
                return vatIncluded;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in both switches; a larger count makes ksoap2 ask for an
        // index that returns null and leaves info unset.
        return 11;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Sets the element name and type used when the value at this index is written; an index
        // outside 0 to 10 leaves info as passed in.
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amount";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 2:
                info.type = Long.class;
                info.name = "merchantId";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "mobileNr";
                break;
            case 4:
                info.type = Long.class;
                info.name = "originalTranId";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "originalTranType";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranDescription";
                break;
            case 7:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "transactionBasket";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "userRef";
                break;
            case 9:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            case 10:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "vatIncluded";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
