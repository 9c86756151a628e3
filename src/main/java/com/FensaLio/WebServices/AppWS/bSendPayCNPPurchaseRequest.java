/*
 * Holds the fields of a purchase request as a ksoap2 KvmSerializable bean: ten strings, four
 * booleans, an int amount, two doubles, a long, a transaction basket and a nested
 * userSessionDetails. The SoapObject constructor reads each named property from a received
 * envelope, turning text into int, long, double or boolean as the field requires. The basket and
 * session details are built by passing their own SoapObject to their constructors.
 * getPropertyCount, getProperty and getPropertyInfo expose all twenty fields by index for
 * serialization, and the index order must stay the same in getProperty and getPropertyInfo.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSendPayCNPPurchaseRequest implements KvmSerializable
{
    public String companyName;
    
    public String description;
    
    public String mobileNumber;
    
    public String name;
    
    /**
     * The same spelling is used as the property name when reading and when writing, so the field
     * name and the string literals must change together.
     */
    public boolean sendByEmaill;
    
    public boolean sendByEmaillSpecified;
    
    /**
     * Held as an int. Text input must be a whole number within int range, while a Number input is
     * narrowed without any range check.
     */
    public int amount;
    
    public String code;
    
    public String email;
    
    /**
     * Defaults to 0.0 when absent. latitudeSpecified travels as a separate property and is not
     * tied to this value anywhere in this class.
     */
    public double latitude;
    
    public boolean latitudeSpecified;
    
    public double longitude;
    
    public boolean longitudeSpecified;
    
    /**
     * Parsed with Long.parseLong from text, or taken with longValue from a Number, which drops any
     * fraction.
     */
    public long merchantId;
    
    public String mobileNr;
    
    public String tranDescription;
    
    /**
     * Reported with PropertyInfo.VECTOR_CLASS at index 16 and rebuilt from a SoapObject by the
     * VectortransactionBasketE constructor.
     */
    public VectortransactionBasketE transactionBasket;
    
    public String trx_ref;
    
    public String userRef;
    
    /**
     * Nested complex value at index 19, rebuilt from its own SoapObject by the userSessionDetails
     * constructor.
     */
    public userSessionDetails userSessionDetails;
    
    /**
     * Leaves every field at its Java default: null strings and objects, false flags, and zero
     * amount, coordinates and merchantId.
     */
    public bSendPayCNPPurchaseRequest()
    {
    }
    
    /**
     * Copies each named property found in the envelope into its field; a property that is absent
     * leaves its default in place. The first parse failure throws out of the constructor, so no
     * partly filled object is returned.
     */
    public bSendPayCNPPurchaseRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("companyName"))
        {
            java.lang.Object obj = soapObject.getProperty("companyName");
            // The class must match exactly, so only a plain SoapPrimitive takes this branch and
            // its text is used; other objects fall through to the type check in the else branch.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("companyName");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.companyName = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.companyName = (String)obj;
            }
        }
        if (soapObject.hasProperty("description"))
        {
            java.lang.Object obj = soapObject.getProperty("description");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("description");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.description = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.description = (String)obj;
            }
        }
        if (soapObject.hasProperty("mobileNumber"))
        {
            java.lang.Object obj = soapObject.getProperty("mobileNumber");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("mobileNumber");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.mobileNumber = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.mobileNumber = (String)obj;
            }
        }
        if (soapObject.hasProperty("name"))
        {
            java.lang.Object obj = soapObject.getProperty("name");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("name");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.name = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.name = (String)obj;
            }
        }
        if (soapObject.hasProperty("sendByEmaill"))
        {
            java.lang.Object obj = soapObject.getProperty("sendByEmaill");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("sendByEmaill");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                        // "yes" and "" all give false, and it never throws.
                        this.sendByEmaill =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.sendByEmaill = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("sendByEmaillSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("sendByEmaillSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("sendByEmaillSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.sendByEmaillSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.sendByEmaillSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("amount"))
        {
            java.lang.Object obj = soapObject.getProperty("amount");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("amount");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Integer.parseInt accepts only whole numbers within int range: "1999"
                        // gives 1999, while "19.99" or "3000000000" throws NumberFormatException
                        // out of the constructor.
                        this.amount =  Integer.parseInt(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Number){
                // intValue narrows without a range check, so a Long of 3000000000 becomes
                // -1294967296 and a Double of 19.99 becomes 19.
                this.amount = ((Number)obj).intValue();
            }
        }
        if (soapObject.hasProperty("code"))
        {
            java.lang.Object obj = soapObject.getProperty("code");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("code");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.code = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.code = (String)obj;
            }
        }
        if (soapObject.hasProperty("email"))
        {
            java.lang.Object obj = soapObject.getProperty("email");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("email");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.email = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.email = (String)obj;
            }
        }
        if (soapObject.hasProperty("latitude"))
        {
            java.lang.Object obj = soapObject.getProperty("latitude");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("latitude");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Double.parseDouble turns "-33.92" into -33.92; text that is not a number
                        // throws NumberFormatException out of the constructor.
                        this.latitude =  Double.parseDouble(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Number){
                this.latitude = (Double)obj;
            }
        }
        if (soapObject.hasProperty("latitudeSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("latitudeSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("latitudeSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.latitudeSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.latitudeSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("longitude"))
        {
            java.lang.Object obj = soapObject.getProperty("longitude");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("longitude");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.longitude =  Double.parseDouble(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Number){
                this.longitude = (Double)obj;
            }
        }
        if (soapObject.hasProperty("longitudeSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("longitudeSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("longitudeSpecified");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.longitudeSpecified =  Boolean.parseBoolean(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Boolean){
                this.longitudeSpecified = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("merchantId"))
        {
            java.lang.Object obj = soapObject.getProperty("merchantId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("merchantId");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        // Long.parseLong requires an integer within long range; text such as
                        // "12.0" or "" throws NumberFormatException.
                        this.merchantId =  Long.parseLong(result);
                    }
                }
            }
            else if (obj!= null && obj instanceof Number){
                // A Number that is already converted is narrowed with longValue, so a Double of
                // 42.7 gives 42.
                this.merchantId = ((Number)obj).longValue();
            }
        }
        if (soapObject.hasProperty("mobileNr"))
        {
            java.lang.Object obj = soapObject.getProperty("mobileNr");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("mobileNr");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.mobileNr = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.mobileNr = (String)obj;
            }
        }
        if (soapObject.hasProperty("tranDescription"))
        {
            java.lang.Object obj = soapObject.getProperty("tranDescription");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("tranDescription");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.tranDescription = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.tranDescription = (String)obj;
            }
        }
        if (soapObject.hasProperty("transactionBasket"))
        {
            // The property must be a SoapObject, because it is cast without a check before being
            // handed to the VectortransactionBasketE constructor; a primitive value here throws
            // ClassCastException.
            SoapObject j =(SoapObject) soapObject.getProperty("transactionBasket");
            this.transactionBasket = new VectortransactionBasketE(j);
        }
        if (soapObject.hasProperty("trx_ref"))
        {
            java.lang.Object obj = soapObject.getProperty("trx_ref");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("trx_ref");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.trx_ref = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.trx_ref = (String)obj;
            }
        }
        if (soapObject.hasProperty("userRef"))
        {
            java.lang.Object obj = soapObject.getProperty("userRef");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("userRef");
                if(j!=null){
                    String result = j.toString();
                    if (result != null)
                    {
                        this.userRef = result;
                    }
                }
            }
            else if (obj!= null && obj instanceof String){
                this.userRef = (String)obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // This cast is also unchecked: the property must be a SoapObject, and a null value is
            // passed on unchanged to the userSessionDetails constructor.
            SoapObject j =(SoapObject) soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new userSessionDetails(j);
        }
    }
    
    @Override
	public java.lang.Object getProperty(int propertyIndex)
    {
        if(propertyIndex==0)
        {
            return this.companyName;
        }
        if(propertyIndex==1)
        {
            return this.description;
        }
        if(propertyIndex==2)
        {
            return this.mobileNumber;
        }
        if(propertyIndex==3)
        {
            return this.name;
        }
        if(propertyIndex==4)
        {
            return this.sendByEmaill;
        }
        if(propertyIndex==5)
        {
            return this.sendByEmaillSpecified;
        }
        if(propertyIndex==6)
        {
            return this.amount;
        }
        if(propertyIndex==7)
        {
            return this.code;
        }
        if(propertyIndex==8)
        {
            return this.email;
        }
        if(propertyIndex==9)
        {
            return this.latitude;
        }
        if(propertyIndex==10)
        {
            return this.latitudeSpecified;
        }
        if(propertyIndex==11)
        {
            return this.longitude;
        }
        if(propertyIndex==12)
        {
            return this.longitudeSpecified;
        }
        if(propertyIndex==13)
        {
            return this.merchantId;
        }
        if(propertyIndex==14)
        {
            return this.mobileNr;
        }
        if(propertyIndex==15)
        {
            return this.tranDescription;
        }
        if(propertyIndex==16)
        {
            return this.transactionBasket;
        }
        if(propertyIndex==17)
        {
            return this.trx_ref;
        }
        if(propertyIndex==18)
        {
            return this.userRef;
        }
        if(propertyIndex==19)
        {
            return this.userSessionDetails;
        }
        return null;
    }
    
    @Override
	public int getPropertyCount()
    {
        // Must equal the number of indices handled by getProperty and getPropertyInfo; a new field
        // needs this count raised and the same new index added to both methods.
        return 20;
    }
    
    
    @Override
	public void getPropertyInfo(int propertyIndex,  @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info)
    {
        if(propertyIndex==0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "companyName";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "description";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "mobileNumber";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "name";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "sendByEmaill";
        }
        if(propertyIndex==5)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "sendByEmaillSpecified";
        }
        if(propertyIndex==6)
        {
            // The int amount uses the INTEGER_CLASS constant, which matches the boxed Integer that
            // getProperty returns at index 6.
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "amount";
        }
        if(propertyIndex==7)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "code";
        }
        if(propertyIndex==8)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "email";
        }
        if(propertyIndex==9)
        {
            // The coordinates are typed as Double.class, matching the boxed Double that
            // getProperty returns at indices 9 and 11.
            info.type = Double.class;
            info.name = "latitude";
        }
        if(propertyIndex==10)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "latitudeSpecified";
        }
        if(propertyIndex==11)
        {
            info.type = Double.class;
            info.name = "longitude";
        }
        if(propertyIndex==12)
        {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "longitudeSpecified";
        }
        if(propertyIndex==13)
        {
            info.type = Long.class;
            info.name = "merchantId";
        }
        if(propertyIndex==14)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "mobileNr";
        }
        if(propertyIndex==15)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "tranDescription";
        }
        if(propertyIndex==16)
        {
            // The basket is declared with the vector type constant here, while the nested session
            // details at index 19 use their own class.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "transactionBasket";
        }
        if(propertyIndex==17)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "trx_ref";
        }
        if(propertyIndex==18)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "userRef";
        }
        if(propertyIndex==19)
        {
            info.type = userSessionDetails.class;
            info.name = "userSessionDetails";
        }
        
    }
    
    
    @Override
	public void setProperty(int arg0, java.lang.Object arg1)
    {
    }
    
    /**
     * Always returns null; no field in this class stores inner text.
     */
    public String getInnerText()
    {
        return null;
    }
    
    /**
     * Ignores its argument and changes no state.
     */
    public void setInnerText(String s)
    {
    }
    
}
