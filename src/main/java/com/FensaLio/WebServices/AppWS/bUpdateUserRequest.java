/*
 * Holds the data of a user-update SOAP message for ksoap2: a nested bank account, email, ID number
 * and type, new mobile number, name, surname and profile image URL, and nested session details.
 * The SoapObject constructor fills the public fields from a received message. getPropertyCount,
 * getProperty and getPropertyInfo let the ksoap2 serializer walk the same nine values by index
 * when writing one out. Those three methods share one fixed order, from bankAccount at index 0 to
 * userSessionDetails at index 8, so adding or moving a field means changing all three together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//bUpdateUserRequest
public class bUpdateUserRequest implements KvmSerializable { 
    public bankAccount bankAccount;
    public String email;
    public String idNumber;
    public String idType;
    public String newMobileNumber;
    public String newName;
    public String newProfileImageUrl;
    public String newSurname;
    public userSessionDetails userSessionDetails;
    
    public bUpdateUserRequest(){}
    
    /**
     * Reads children by name, so their order in the message does not matter. Any property that is
     * absent keeps its Java default, which is null for every field here.
     */
    public bUpdateUserRequest(SoapObject soapObject)
    {
        // A null message yields an object with every field null, the same as the no-argument
        // constructor.
        if (soapObject == null)
            return;
        
        // The child is cast straight to SoapObject, so this property must hold a complex element
        // rather than a primitive. Its parsing is handed to the bankAccount constructor.
        if (soapObject.hasProperty("bankAccount"))
        {
            SoapObject j1 = (SoapObject)soapObject.getProperty("bankAccount");
             bankAccount = new  bankAccount(j1);
        }        
        // Each string field follows the same two-branch pattern. A SoapPrimitive is turned into
        // its text and a plain String is taken as is. Any other value, including null, leaves the
        // field null.
        if (soapObject.hasProperty("email"))
        {
            Object j1 = soapObject.getProperty("email");
             // getClass().equals matches only the exact SoapPrimitive class, unlike instanceof, so
             // an instance of a subclass falls through to the String check.
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             email = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             email = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("idNumber"))
        {
            Object j1 = soapObject.getProperty("idNumber");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             idNumber = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             idNumber = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("idType"))
        {
            Object j1 = soapObject.getProperty("idType");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             idType = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             idType = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("newMobileNumber"))
        {
            Object j1 = soapObject.getProperty("newMobileNumber");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             newMobileNumber = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             newMobileNumber = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("newName"))
        {
            Object j1 = soapObject.getProperty("newName");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             newName = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             newName = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("newProfileImageUrl"))
        {
            Object j1 = soapObject.getProperty("newProfileImageUrl");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             newProfileImageUrl = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             newProfileImageUrl = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("newSurname"))
        {
            Object j1 = soapObject.getProperty("newSurname");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             newSurname = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             newSurname = (String) j1;                
                
            }
        }        
        // Handled like bankAccount: the child must be a SoapObject and is parsed by the
        // userSessionDetails constructor.
        if (soapObject.hasProperty("userSessionDetails"))
        {
            SoapObject j1 = (SoapObject)soapObject.getProperty("userSessionDetails");
             userSessionDetails = new  userSessionDetails(j1);
        }
    }
    /**
     * Returns the value at a serialization index, and the order here must match getPropertyInfo or
     * a value would be written under another element's name. Indexes outside 0 to 8 give null.
     */
    @Override
    public Object getProperty(int propertyIndex) {
         switch(propertyIndex){
            case 0:
                return bankAccount;
            case 1:
                return email;
            case 2:
                return idNumber;
            case 3:
                return idType;
            case 4:
                return newMobileNumber;
            case 5:
                return newName;
            case 6:
                return newProfileImageUrl;
            case 7:
                return newSurname;
            case 8:
                return userSessionDetails;
           default:
                return null;       
        } 
    }

    /**
     * Must equal the number of indexes handled in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 9;
    }

    /**
     * Describes one index by filling the caller's PropertyInfo with an element name and type. The
     * Hashtable argument is not read.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
    
         switch(index){
            case 0:
                 // The two complex fields report their own class as type, while the seven strings
                 // use PropertyInfo.STRING_CLASS.
                 info.type = com.FensaLio.WebServices.AppWS.bankAccount.class;
                info.name = "bankAccount";
                break;
            case 1:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 2:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "idNumber";
                break;
            case 3:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "idType";
                break;
            case 4:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "newMobileNumber";
                break;
            case 5:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "newName";
                break;
            case 6:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "newProfileImageUrl";
                break;
            case 7:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "newSurname";
                break;
            case 8:
                 info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
            // An unknown index leaves info as the caller passed it.
            default:break;
        } 
    }

    /**
     * Ignores both arguments, so fields are set only through the SoapObject constructor or by
     * assigning the public fields directly.
     */
    @Override
    public void setProperty(int arg0, Object arg1) {
        
    }


}
