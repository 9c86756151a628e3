/*
 * Decodes a security question reply from a SoapObject into the question text, its numeric id, and
 * the response code and description. Each element is optional. The constructor sets a field only
 * when the element exists and is a SoapPrimitive or already a value of the expected kind. The four
 * indexed properties share one order across getProperty and getPropertyInfo, which is also the
 * order ksoap2 writes them in.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetUserSecurityQuestionResponse implements KvmSerializable {
    
    public String securityQuestion;
    
    public int securityQuestionId;
    
    public String responseCode;
    
    public String responseDesc;
    
    public bGetUserSecurityQuestionResponse() {
    }
    
    /**
     * Fields that are not found keep their Java defaults, so securityQuestionId reads 0 both when
     * the element is absent and when the reply actually carries 0.
     */
    public bGetUserSecurityQuestionResponse(SoapObject soapObject) {
        if (soapObject == null) {
            return;
        }
        if (soapObject.hasProperty("securityQuestion")) {
            Object obj = soapObject.getProperty("securityQuestion");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("securityQuestion");
                    securityQuestion = primitive.toString();
                }
                else if (obj instanceof String){
                    securityQuestion = (String)obj;
                }
            }
        }
        if (soapObject.hasProperty("securityQuestionId")) {
            Object obj = soapObject.getProperty("securityQuestionId");
            if (obj != null) {
                if (obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive primitive =(SoapPrimitive) soapObject.getProperty("securityQuestionId");
                    // Text "12" becomes 12; text that is not a whole int, such as "" or "12.0",
                    // makes parseInt throw NumberFormatException out of the constructor.
                    securityQuestionId = Integer.parseInt(primitive.toString());
                }
                else if (obj instanceof Number){
                    securityQuestionId = (Integer)obj;
                }
            }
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
                return securityQuestion;
            case 1:
                // The int is boxed to Integer here, matching INTEGER_CLASS at the same index in
                // getPropertyInfo.
                return securityQuestionId;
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
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "securityQuestion";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "securityQuestionId";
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
     * Does nothing; fields change only through the SoapObject constructor or direct assignment.
     */
    public void setProperty(int index, Object value) {
    }
}
