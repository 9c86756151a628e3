/*
 * Holds a user lookup reply decoded from a SoapObject: two nested objects, bankAccount and
 * userDetails, plus a response code and text. The constructor hands each nested child to its own
 * class's SoapObject constructor. It reads the two strings from either primitive text or plain
 * String values. The KvmSerializable methods list the four properties in one order (bankAccount,
 * userDetails, responseCode, responseDesc), so the index used for a value and for its name always
 * match.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetUserResponse implements KvmSerializable {
    
    public bankAccount bankAccount;
    
    public userE userDetails;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bGetUserResponse() {
    }
    
    /**
     * A null argument or a missing element leaves the field null; a nested element that is present
     * but not parsed as a SoapObject makes its cast throw ClassCastException.
     */
    public bGetUserResponse(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("bankAccount")) {
            SoapObject child = (SoapObject)soapObject.getProperty("bankAccount");
            bankAccount = new bankAccount(child);
        }
        if (soapObject.hasProperty("userDetails")) {
            SoapObject child = (SoapObject)soapObject.getProperty("userDetails");
            // The element is named userDetails but is built as a userE; getPropertyInfo pairs the
            // same name with userE.class at index 1.
            userDetails = new userE(child);
        }
        if (soapObject.hasProperty("responseCode")) {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseCode");
                    responseCode = primitive.toString();
                }
                else if (obj instanceof String){
                    responseCode = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("responseDesc")) {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("responseDesc");
                    responseDesc = primitive.toString();
                }
                else if (obj instanceof String){
                    responseDesc = (String)obj;
                }
            }
        }
    }
    
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return bankAccount;
            case 1:
                return userDetails;
            case 2:
                return responseCode;
            case 3:
                return responseDesc;
        }
        return null;
    }
    
    public int getPropertyCount() {
        return 4;
    }
    
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
            case 0:
                info.type = bankAccount.class;
                info.name = "bankAccount";
                break;
            case 1:
                info.type = userE.class;
                info.name = "userDetails";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            default:break;
        }
    }
    
    /**
     * Does nothing; values reach the fields only through the SoapObject constructor or direct
     * assignment.
     */
    public void setProperty(int index, Object value) {
    }
}
