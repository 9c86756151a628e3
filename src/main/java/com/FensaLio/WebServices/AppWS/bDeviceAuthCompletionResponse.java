/*
 * Maps a SOAP reply with a numeric identifier, its boolean companion flag and a response code and
 * text onto public fields, and exposes them by index for ksoap2. The SoapObject constructor reads
 * the elements in field order: the number is parsed with Long.parseLong or taken from a Number,
 * the flag with Boolean.parseBoolean, and the strings as they arrive. A missing or null element
 * keeps its default of 0, false or null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bDeviceAuthCompletionResponse implements KvmSerializable{
    
	/**
	 * Stays 0 when the element is missing or null, so 0 alone does not show whether a value came
	 * back; fileIdSpecified is read separately.
	 */
	public long fileId;
    
	public boolean fileIdSpecified;
    
	public String responseCode;
    
	public String responseDesc;
    
    public bDeviceAuthCompletionResponse(){}
    
    /**
     * Returns at once on null, leaving every field at its default.
     */
    public bDeviceAuthCompletionResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("fileId"))
        {
            Object obj = soapObject.getProperty("fileId");
            // The exact-class test sends a SoapPrimitive subclass past both branches, leaving
            // fileId at 0.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Long.parseLong throws NumberFormatException on non-integer text, and the rest
                // of the reply is then left unread.
                fileId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // longValue truncates fractions, so a Double of 12.9 becomes 12.
                fileId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("fileIdSpecified"))
        {
            Object obj = soapObject.getProperty("fileIdSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Only "true", in any case, gives true; this flag is never set from whether fileId
                // was found.
                fileIdSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                fileIdSpecified = (boolean) obj;
            }
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseCode = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseCode = (String)obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                responseDesc = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                responseDesc = (String)obj;
            }
        }
    }
    
    @Override
    public Object getProperty(int index) {
        // Index 0 returns a boxed Long and 1 a Boolean; an index outside 0 to 3 returns null.
        switch(index){
            case 0:
                return fileId;
            case 1:
                return fileIdSpecified;
            case 2:
                return responseCode;
            case 3:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Four properties, indexes 0 to 3, matching both switches.
        return 4;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // An index outside 0 to 3 leaves info unchanged.
        switch(index)
        {
            case 0:
                info.type = Long.class;
                info.name = "fileId";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "fileIdSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
