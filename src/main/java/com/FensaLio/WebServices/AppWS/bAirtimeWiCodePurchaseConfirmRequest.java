/*
 * Carries request fields, including a nested basket and a session object, between public fields
 * and a ksoap2 SoapObject. The SoapObject constructor reads each child by name. Scalars are parsed
 * from SoapPrimitive text or taken as already-typed values. The transactionBasket and
 * userSessionDetails children are cast to SoapObject and handed to the VectortransactionBasketE
 * and userSessionDetails constructors. For sending, ksoap2 walks indices 0 to 13 through
 * getPropertyCount, getPropertyInfo and getProperty, which share one order and must be edited
 * together. setProperty is empty, so filling the object by index has no effect.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAirtimeWiCodePurchaseConfirmRequest  implements  KvmSerializable {
    
    /**
     * Read from its own element; reverseSpecified is read separately, and nothing in this class
     * ties the two flags together.
     */
    public boolean reverse;
    
    public boolean reverseSpecified;
    
    public String wiCode;
    
    public int amount;
    
    public String email;
    
    /**
     * merchantId and originalTranId are longs, read with Long.parseLong or Number.longValue, and
     * each stays 0 when its element is absent.
     */
    public long merchantId;
    
    public String mobileNr;
    
    public long originalTranId;
    
    public String originalTranType;
    
    public String tranDescription;
    
    /**
     * Built from the transactionBasket child and left null when that child is absent.
     */
    public VectortransactionBasketE transactionBasket;
    
    public String userRef;
    
    /**
     * This field shares its name with its type. In new userSessionDetails(child) and
     * userSessionDetails.class the name denotes the type, while getProperty returns this field.
     */
    public userSessionDetails userSessionDetails;
    
    public boolean vatIncluded;
    
    public bAirtimeWiCodePurchaseConfirmRequest()
    {
    }
    
    public bAirtimeWiCodePurchaseConfirmRequest(SoapObject soapObject)
    {
        // Null input leaves every field at its default, matching the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("reverse"))
        {
            Object obj = soapObject.getProperty("reverse");
            // Only an exact SoapPrimitive is parsed, and only the text true in any letter case
            // gives true. A Boolean already decoded is unboxed below, and any other value type
            // leaves the field false.
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                reverse = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                reverse = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("reverseSpecified"))
        {
            Object obj = soapObject.getProperty("reverseSpecified");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                reverseSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                reverseSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("wiCode"))
        {
            Object obj = soapObject.getProperty("wiCode");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                wiCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                wiCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("amount"))
        {
            Object obj = soapObject.getProperty("amount");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Only whole-number text in int range parses. Text such as 10.50 or 3000000000
                // throws NumberFormatException out of the constructor.
                amount = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // intValue truncates, so a Double 10.5 becomes 10.
                amount = ((Number)obj).intValue();
            }
        }
        if (soapObject.hasProperty("email"))
        {
            Object obj = soapObject.getProperty("email");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                merchantId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                merchantId = ((Number)obj).longValue();
            }
        }
        if (soapObject.hasProperty("mobileNr"))
        {
            Object obj = soapObject.getProperty("mobileNr");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                originalTranId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                originalTranId = ((Number)obj).longValue();
            }
        }
        if (soapObject.hasProperty("originalTranType"))
        {
            Object obj = soapObject.getProperty("originalTranType");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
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
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                tranDescription = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                tranDescription = (String)obj;
            }
        }
        if (soapObject.hasProperty("transactionBasket"))
        {
            // The child is cast without a type check, so a non-SoapObject value such as a
            // SoapPrimitive throws ClassCastException. A child that is present but null is passed
            // on as null.
            SoapObject child = (SoapObject)soapObject.getProperty("transactionBasket");
            transactionBasket = new VectortransactionBasketE(child);
        }
        if (soapObject.hasProperty("userRef"))
        {
            Object obj = soapObject.getProperty("userRef");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                userRef = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                userRef = (String)obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // This uses the same unchecked cast as the basket. The nested object is built by the
            // userSessionDetails constructor rather than by the per-field blocks used for scalars.
            SoapObject child = (SoapObject)soapObject.getProperty("userSessionDetails");
            userSessionDetails = new userSessionDetails(child);
        }
        if (soapObject.hasProperty("vatIncluded"))
        {
            Object obj = soapObject.getProperty("vatIncluded");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive primitive =(SoapPrimitive) obj;
                vatIncluded = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                vatIncluded = (Boolean)obj;
            }
        }
    }
    /**
     * This index order is the order in which ksoap2 serializes the fields. Booleans, the int and
     * the longs come back boxed, and indices 10 and 12 return the nested objects themselves, which
     * may be null.
     */
    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex){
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
        }
        // Indices outside 0 to 13 return null.
        return null;
    }
    
    
       /**
        * Fourteen matches the cases in both switches; a new field needs a case at the same index
        * in each, plus a higher count.
        */
       @Override
        public int getPropertyCount() {
            return 14;
        }
        /**
         * Supplies a name and type for each index. The names are the ones the constructor looks
         * up, so renaming only one side breaks reading a serialized request back in.
         */
        @Override
        public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
            switch (propertyIndex){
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
                // The long fields are described as Long.class to match the Long that getProperty
                // boxes at indices 5 and 7.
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
            // The basket is declared with the vector type, and index 12 names the session object's
            // own class.
            case 10:
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "transactionBasket";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "userRef";
                break;
            case 12:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            case 13:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "vatIncluded";
                break;
            // An unmatched index leaves info as the caller supplied it.
            default:break;
            }
        }
        /**
         * Does nothing with either argument; fields change only through the constructor or by
         * direct assignment.
         */
        @Override
        public void setProperty(int index, Object value) {
        }   
}
