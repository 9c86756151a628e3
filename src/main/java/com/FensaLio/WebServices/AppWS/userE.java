/*
 * Carries one user account, including a nested merchantE, between a ksoap2 SoapObject and public
 * fields. The SoapObject constructor fills the fields by property name, converting SOAP text to
 * long, int or boolean, and hands the merchant subtree to merchantE. getProperty, getPropertyCount
 * and getPropertyInfo expose the 25 fields to ksoap2 by position, in one fixed order from 0 for
 * activation through 24 for userTypeId. Adding, removing or reordering a field therefore means
 * changing all three in step. Several values come with a boolean whose name ends in Specified, and
 * each of these flags is read as its own property.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Fields are public and carry no validation, so whatever is assigned to them is returned unchanged
 * by getProperty.
 */
public class userE implements KvmSerializable
{
    public String activation;
    
    public String createDate;
    
    /**
     * Set only from its own createDateSpecified property; the constructor does not derive it from
     * whether createDate arrived, and the same holds for every other Specified flag below.
     */
    public boolean createDateSpecified;
    
    public String email;
    
    /**
     * A long, so an id such as 5000000000, beyond int range, is kept without overflow; it stays 0
     * when the response omits it.
     */
    public long id;
    
    public boolean idSpecified;
    
    public String idNumber;
    
    public String idType;
    
    /**
     * java.lang.String is the same type as the String used by the other fields.
     */
    public java.lang.String lastLoginDate;
    
    public boolean lastLoginDateSpecified;
    
    public String lastModifiedDate;
    
    public boolean lastModifiedDateSpecified;
    
    /**
     * Stays null unless the response has a merchant property; when present, it is built by
     * merchantE from the nested SoapObject.
     */
    public merchantE merchant;
    
    public String mobileNumber;
    
    public String name;
    
    public String password;
    
    public java.lang.String profileImageUrl;
    
    public String secAnswer;
    
    /**
     * An int, parsed with Integer.parseInt from text, so a value beyond int range makes the
     * constructor throw.
     */
    public int securityQuestionId;
    
    public boolean securityQuestionIdSpecified;
    
    public String state;
    
    public String surname;
    
    /**
     * Stays 0 when the response omits userRole; userRoleSpecified is read as a separate property.
     */
    public int userRole;
    
    public boolean userRoleSpecified;
    
    public String userTypeId;
    
    
    /**
     * Leaves every field at its Java default: null for Strings and merchant, 0 for numbers, false
     * for flags.
     */
    public userE () {};
    
    /**
     * Reads each property by exact name in declaration order; a property that is absent, null or
     * of an unexpected type leaves its field at the default, except for merchant and the numeric
     * parses noted below, which can throw.
     */
    public userE (SoapObject soapObject) 
    {
        // A null SoapObject gives the same empty user as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("activation"))
        {
            java.lang.Object obj = soapObject.getProperty("activation");
            // getClass().equals matches SoapPrimitive exactly; the lookup is then repeated and
            // cast, returning the same property, and toString gives its text content.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("activation");
                activation = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                activation = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("createDate"))
        {
            java.lang.Object obj = soapObject.getProperty("createDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("createDate");
                createDate = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                createDate = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("createDateSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("createDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("createDateSpecified");
                // Boolean.parseBoolean treats "true" in any letter case as true and everything
                // else, including "1", as false.
                createDateSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                createDateSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("email"))
        {
            java.lang.Object obj = soapObject.getProperty("email");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("email");
                email = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                email = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("id"))
        {
            java.lang.Object obj = soapObject.getProperty("id");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("id");
                // Text such as "42" becomes 42L; non-numeric or empty text throws
                // NumberFormatException out of the constructor, so no user object is produced.
                id = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Number){
                // A value already decoded as a Number, such as an Integer 42, is widened with
                // longValue.
                id = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("idSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("idSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("idSpecified");
                idSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                idSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("idNumber"))
        {
            java.lang.Object obj = soapObject.getProperty("idNumber");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("idNumber");
                idNumber = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                idNumber = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("idType"))
        {
            java.lang.Object obj = soapObject.getProperty("idType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("idType");
                idType = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                idType = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("lastLoginDate"))
        {
            java.lang.Object obj = soapObject.getProperty("lastLoginDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("lastLoginDate");
                lastLoginDate = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                lastLoginDate = (java.lang.String) obj;
            }
        }
        // Each flag uses the same exact-class test, so a Boolean already decoded by ksoap2 takes
        // the second branch and is unboxed directly.
        if (soapObject.hasProperty("lastLoginDateSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("lastLoginDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("lastLoginDateSpecified");
                lastLoginDateSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                lastLoginDateSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("lastModifiedDate"))
        {
            java.lang.Object obj = soapObject.getProperty("lastModifiedDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("lastModifiedDate");
                lastModifiedDate = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                lastModifiedDate = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("lastModifiedDateSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("lastModifiedDateSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("lastModifiedDateSpecified");
                lastModifiedDateSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                lastModifiedDateSpecified = (Boolean) obj;
            }
        }
        // Only the presence of merchant is checked here; its value goes straight to the cast
        // below.
        if (soapObject.hasProperty("merchant"))
        {
            // The cast requires the value to be a SoapObject; a SoapPrimitive or String in this
            // position throws ClassCastException.
            SoapObject j = (SoapObject)soapObject.getProperty("merchant");
            // merchantE's own SoapObject constructor decodes the nested fields, so changes to the
            // merchant shape belong there.
            merchant = new merchantE(j);
        }
        if (soapObject.hasProperty("mobileNumber"))
        {
            java.lang.Object obj = soapObject.getProperty("mobileNumber");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("mobileNumber");
                mobileNumber = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                mobileNumber = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("name"))
        {
            java.lang.Object obj = soapObject.getProperty("name");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("name");
                name = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                name = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("password"))
        {
            java.lang.Object obj = soapObject.getProperty("password");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("password");
                password = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                password = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("profileImageUrl"))
        {
            java.lang.Object obj = soapObject.getProperty("profileImageUrl");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("profileImageUrl");
                profileImageUrl = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                profileImageUrl = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("secAnswer"))
        {
            java.lang.Object obj = soapObject.getProperty("secAnswer");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("secAnswer");
                secAnswer = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                secAnswer = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("securityQuestionId"))
        {
            java.lang.Object obj = soapObject.getProperty("securityQuestionId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("securityQuestionId");
                // Text such as "3" becomes 3; text that is not a whole number or lies outside int
                // range throws NumberFormatException.
                securityQuestionId = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Number){
                // The cast accepts only an Integer instance; any other Number subclass, such as a
                // Long, throws ClassCastException.
                securityQuestionId = (Integer) obj;
            }
        }
        if (soapObject.hasProperty("securityQuestionIdSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("securityQuestionIdSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("securityQuestionIdSpecified");
                securityQuestionIdSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                securityQuestionIdSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("state"))
        {
            java.lang.Object obj = soapObject.getProperty("state");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("state");
                state = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                state = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("surname"))
        {
            java.lang.Object obj = soapObject.getProperty("surname");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("surname");
                surname = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                surname = (java.lang.String) obj;
            }
        }
        if (soapObject.hasProperty("userRole"))
        {
            java.lang.Object obj = soapObject.getProperty("userRole");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("userRole");
                userRole = Integer.parseInt(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Number){
                // Same rule as securityQuestionId: only an Integer instance passes this cast.
                userRole = (Integer) obj;
            }
        }
        if (soapObject.hasProperty("userRoleSpecified"))
        {
            java.lang.Object obj = soapObject.getProperty("userRoleSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("userRoleSpecified");
                userRoleSpecified = Boolean.parseBoolean(j.toString());
            }
            else if (obj!= null && obj instanceof java.lang.Boolean){
                userRoleSpecified = (Boolean) obj;
            }
        }
        // Last property read; each block is independent, so order affects the result only in that
        // a throwing parse stops the constructor before later fields are read.
        if (soapObject.hasProperty("userTypeId"))
        {
            java.lang.Object obj = soapObject.getProperty("userTypeId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("userTypeId");
                userTypeId = j.toString();
            }
            else if (obj!= null && obj instanceof java.lang.String){
                userTypeId = (java.lang.String) obj;
            }
        }
    }
    
    /**
     * Returns fields in the order getPropertyInfo names them; primitives are boxed, so index 4
     * yields a Long and index 18 an Integer, and an index outside 0 to 24 returns null.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return this.activation;
            case 1:
                return this.createDate;
            case 2:
                return this.createDateSpecified;
            case 3:
                return this.email;
            case 4:
                return this.id;
            case 5:
                return this.idSpecified;
            case 6:
                return this.idNumber;
            case 7:
                return this.idType;
            case 8:
                return this.lastLoginDate;
            case 9:
                return this.lastLoginDateSpecified;
            case 10:
                return this.lastModifiedDate;
            case 11:
                return this.lastModifiedDateSpecified;
            case 12:
                // Returns the merchantE object itself, or null if the response had no merchant.
                return this.merchant;
            case 13:
                return this.mobileNumber;
            case 14:
                return this.name;
            case 15:
                return this.password;
            case 16:
                return this.profileImageUrl;
            case 17:
                return this.secAnswer;
            case 18:
                // Returns the boxed int even when securityQuestionIdSpecified is false, so 0 here
                // can also mean the value was not sent.
                return this.securityQuestionId;
            case 19:
                return this.securityQuestionIdSpecified;
            case 20:
                return this.state;
            case 21:
                return this.surname;
            case 22:
                return this.userRole;
            case 23:
                return this.userRoleSpecified;
            case 24:
                return this.userTypeId;
            default:
                return null;
        }
        
    }

    @Override
    public int getPropertyCount() {
        // Must match the 25 cases in getProperty and getPropertyInfo, because ksoap2 visits
        // indices 0 through this count minus one.
        return 25;
    }

    /**
     * Fills in the name and type ksoap2 uses for the value at the same index in getProperty; the
     * properties table is not read.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties,
            PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "activation";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "createDate";
                break;
            case 2:
                // Flags are declared as BOOLEAN_CLASS to line up with the boxed boolean that
                // getProperty returns for the same index.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "createDateSpecified";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "email";
                break;
            case 4:
                // Long.class matches the boxed long that getProperty returns for index 4.
                info.type = Long.class;
                info.name = "id";
                break;
            case 5:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "idSpecified";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "idNumber";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "idType";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lastLoginDate";
                break;
            case 9:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "lastLoginDateSpecified";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lastModifiedDate";
                break;
            case 11:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "lastModifiedDateSpecified";
                break;
            case 12:
                // Declares the nested value with the merchantE class, matching the object
                // getProperty returns for index 12.
                info.type = merchantE.class;
                info.name = "merchant";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "mobileNumber";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "name";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "password";
                break;
            case 16:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "profileImageUrl";
                break;
            case 17:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "secAnswer";
                break;
            case 18:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "securityQuestionId";
                break;
            case 19:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "securityQuestionIdSpecified";
                break;
            case 20:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "state";
                break;
            case 21:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "surname";
                break;
            case 22:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "userRole";
                break;
            case 23:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "userRoleSpecified";
                break;
            case 24:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "userTypeId";
                break;
            // An index outside 0 to 24 leaves info untouched.
            default:break;
        }
        
    }

    /**
     * Ignores every index and value, so fields change only through the SoapObject constructor or
     * by direct assignment.
     */
    @Override
    public void setProperty(int index, Object value) {
    }

}
