/*
 * Holds the reply to a wiCode confirmation for ksoap2. It carries a message, the approved amount
 * and its flag, the authorisation number, code and description, the tender type, the transaction
 * id and type, and an overall response code and description. The SoapObject constructor converts
 * each child by name into an int, boolean, long or String. getPropertyCount, getProperty and
 * getPropertyInfo expose the same eleven values in one fixed order, from message at 0 to
 * responseDesc at 10. The three methods must change together whenever a field is added or moved.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//bWiCodeConfirmResponse
public class bWiCodeConfirmResponse implements KvmSerializable { 
    public String message;
    /**
     * Stays 0 when the reply lacks it, which is the same value as an explicit zero.
     * amountApprovedSpecified is read from its own child and is never derived from this one.
     */
    public int amountApproved;
    public boolean amountApprovedSpecified;
    public String authNr;
    public String authResponseCode;
    public String authResponseDesc;
    public String tenderType;
    public long tranId;
    public String tranType;
    public String responseCode;
    public String responseDesc;
    
    public bWiCodeConfirmResponse(){}
    
    /**
     * Children are matched by name, so their order in the reply does not matter. A null reply
     * leaves every field at its default: null strings, 0 numbers and a false flag.
     */
    public bWiCodeConfirmResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        
        // A string field takes a SoapPrimitive's text or a plain String. A null or any other value
        // leaves the field null.
        if (soapObject.hasProperty("message"))
        {
            Object j1 = soapObject.getProperty("message");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             message = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             message = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("amountApproved"))
        {
            Object j1 = soapObject.getProperty("amountApproved");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             // Integer.parseInt turns "2500" into 2500. Text that isn't a whole number in int
             // range throws NumberFormatException out of the constructor, so no object is
             // returned.
             amountApproved = Integer.parseInt(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Number)
            {
             amountApproved = (Integer) j1;                
                
            }
        }        
        if (soapObject.hasProperty("amountApprovedSpecified"))
        {
            Object j1 = soapObject.getProperty("amountApprovedSpecified");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
             // text, such as "1", gives false.
             amountApprovedSpecified = Boolean.parseBoolean(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Boolean)
            {
             amountApprovedSpecified = (Boolean) j1;                
                
            }
        }        
        if (soapObject.hasProperty("authNr"))
        {
            Object j1 = soapObject.getProperty("authNr");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             authNr = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             authNr = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("authResponseCode"))
        {
            Object j1 = soapObject.getProperty("authResponseCode");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             authResponseCode = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             authResponseCode = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("authResponseDesc"))
        {
            Object j1 = soapObject.getProperty("authResponseDesc");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             authResponseDesc = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             authResponseDesc = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("tenderType"))
        {
            Object j1 = soapObject.getProperty("tenderType");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             tenderType = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             tenderType = (String) j1;                
                
            }
        }        
        if (soapObject.hasProperty("tranId"))
        {
            Object j1 = soapObject.getProperty("tranId");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             // Long.parseLong reads the text, so "9000000000" fits here even though it would
             // overflow an int. A Number is converted with longValue().
             tranId = Long.parseLong(((SoapPrimitive)j1).toString());
                
            }
            else if (j1!= null && j1 instanceof Number)
            {
             tranId = ((Number) j1).longValue();                
                
            }
        }        
        if (soapObject.hasProperty("tranType"))
        {
            Object j1 = soapObject.getProperty("tranType");
             if (j1!= null && j1.getClass().equals(SoapPrimitive.class)) {
             tranType = ((SoapPrimitive)j1).toString();
                
            }
            else if (j1!= null && j1 instanceof String)
            {
             tranType = (String) j1;                
                
            }
        }        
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
    /**
     * Primitive fields come back autoboxed, for example tranId as a Long. Indexes outside 0 to 10
     * return null.
     */
    @Override
    public Object getProperty(int propertyIndex) {
         switch(propertyIndex){
            case 0:
                return message;
            case 1:
                return amountApproved;
            case 2:
                return amountApprovedSpecified;
            case 3:
                return authNr;
            case 4:
                return authResponseCode;
            case 5:
                return authResponseDesc;
            case 6:
                return tenderType;
            case 7:
                return tranId;
            case 8:
                return tranType;
            case 9:
                return responseCode;
            case 10:
                return responseDesc;
           default:
                return null;       
        } 
    }

    /**
     * Equal to the eleven indexes handled in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 11;
    }

    /**
     * Sets the name and type for one index in the caller's PropertyInfo. The Hashtable argument is
     * unused, and an unknown index changes nothing.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
    
         switch(index){
            case 0:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "message";
                break;
            case 1:
                 info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "amountApproved";
                break;
            case 2:
                 info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "amountApprovedSpecified";
                break;
            case 3:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "authNr";
                break;
            case 4:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseCode";
                break;
            case 5:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "authResponseDesc";
                break;
            case 6:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "tenderType";
                break;
            case 7:
                 // tranId is held as a long and reports Long.class as its type.
                 info.type = Long.class;
                info.name = "tranId";
                break;
            case 8:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "tranType";
                break;
            case 9:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 10:
                 info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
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
