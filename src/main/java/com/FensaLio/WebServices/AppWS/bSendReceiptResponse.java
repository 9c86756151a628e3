/*
 * Maps a SOAP element with message, title, type, a nested userDetails object and response code and
 * text onto public fields, and lists them to ksoap2 as properties 0 to 5. The constructor reads
 * string children by name and builds userDetails from its child tree through userE's SoapObject
 * constructor. getProperty, getPropertyCount and getPropertyInfo must agree on the same six
 * indexes, since ksoap2 calls them together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSendReceiptResponse implements KvmSerializable{
    
    public bSendReceiptResponse ()
    {
    }

    /**
     * Elements that are missing, null, or neither SoapPrimitive nor String leave their field null.
     * A null tree returns an empty object.
     */
    public bSendReceiptResponse (SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("message"))
        {
            Object obj = soapObject.getProperty("message");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.message = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.message = j;
            }
        }
        if (soapObject.hasProperty("title"))
        {
            Object obj = soapObject.getProperty("title");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.title = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.title = j;
            }
        }
        if (soapObject.hasProperty("type"))
        {
            Object obj = soapObject.getProperty("type");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.type = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.type = j;
            }
        }
        if (soapObject.hasProperty("userDetails"))
        {
            // The child must be a SoapObject, or the cast throws ClassCastException. It is passed
            // on without a null check.
            SoapObject j =(SoapObject)soapObject.getProperty("userDetails");
            this.userDetails = new com.FensaLio.WebServices.AppWS.userE(j);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.responseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.responseCode = j;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.responseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.responseDesc = j;
            }
        }
    }

    /**
     * Field order here is the same as the index order used by getProperty and getPropertyInfo.
     */
    public java.lang.String message;
    public java.lang.String title;
    public java.lang.String type;
    public userE userDetails;
    public java.lang.String responseCode;
    public java.lang.String responseDesc;

    /**
     * Returns the field for each index from 0 to 5, with userDetails as the nested object itself.
     * Other indexes return null.
     */
    public Object getProperty(int propertyIndex) {
        switch(propertyIndex)
        {
            case 0:
                return this.message;
            case 1:
                return this.title;
            case 2:
                return this.type;
            case 3:
                return this.userDetails;
            case 4:
                return this.responseCode;
            case 5:
                return this.responseDesc;
        }
        return null;
    }

    /**
     * Must match the six indexes used by getProperty and getPropertyInfo.
     */
    public int getPropertyCount() {
        return 6;
    }

    public void setProperty(int arg0, Object arg1) {
    }

    /**
     * Index 3 reports userE.class so the nested object is handled as a complex type. Unknown
     * indexes leave info unchanged.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        switch(propertyIndex)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "message";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "title";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "type";
                break;
            case 3:
                info.type = userE.class;
                info.name = "userDetails";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }
    
}
