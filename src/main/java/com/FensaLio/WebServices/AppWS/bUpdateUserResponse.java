/*
 * Holds the reply to the user-update message: a response code and a description, both strings. The
 * SoapObject constructor copies each value from a received message. getPropertyCount, getProperty
 * and getPropertyInfo expose them to the ksoap2 serializer in the fixed order responseCode, then
 * responseDesc.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//bUpdateUserResponse
public class bUpdateUserResponse implements KvmSerializable { 
    public String responseCode;
    public String responseDesc;
    
    public bUpdateUserResponse(){}
    
    /**
     * Reads both children by name. A missing child, a null value, or a value that is neither a
     * SoapPrimitive nor a String leaves that field null. A null message leaves both fields null.
     */
    public bUpdateUserResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        if (soapObject.hasProperty("responseCode"))
        {
            Object j1 = soapObject.getProperty("responseCode");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             responseCode = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             responseCode = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("responseDesc"))
        {
            Object j1 = soapObject.getProperty("responseDesc");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             responseDesc = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             responseDesc = (String) j1;                
                
            }
        }
    }
    @Override
    public Object getProperty(int propertyIndex) {
         switch(propertyIndex){
            case 0:
                return responseCode;
            case 1:
                return responseDesc;
           default:
                return null;       
        } 
    }

    @Override
    public int getPropertyCount() {
        // Matches the two indexes, 0 and 1, handled in getProperty and getPropertyInfo.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
    
         switch(index){
            case 0:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 1:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            default:break;
        } 
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
        
    }


}
