/*
 * Wraps a reply made of one nested object and two text fields as a ksoap2 KvmSerializable. The
 * SoapObject constructor builds audioConfigE from its nested SoapObject and copies the two
 * strings. getProperty and getPropertyInfo expose the same three values at indexes 0 to 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAudioConfigDataResponse implements KvmSerializable
{
    public audioConfigE audioConfigData;
    public String responseCode;
    public String responseDesc;

    public bAudioConfigDataResponse()
    {
    }

    public bAudioConfigDataResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        // The nested value must be a SoapObject: a SoapPrimitive throws ClassCastException here,
        // and a null value is passed on to the audioConfigE constructor.
        if (soapObject.hasProperty("audioConfigData"))
        {
            SoapObject nested = (SoapObject) soapObject.getProperty("audioConfigData");
            audioConfigData = new audioConfigE(nested);
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // A SoapPrimitive gives its text and a String is used as it is; other values leave the
            // field null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                responseCode = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               responseCode = (String) obj;
            }
        }
        if (soapObject.hasProperty("responseDesc"))
        {
            Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                responseDesc = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               responseDesc = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index)
    {
        // Index 0 returns the nested object itself, which getPropertyInfo declares with its class
        // as the type.
        switch(index){
        case 0:
            return audioConfigData;
        case 1:
            return responseCode;
        case 2:
            return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must stay equal to the three indexes handled by getProperty and getPropertyInfo.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) 
    {
        switch(index){
        case 0:
        {
            info.type = audioConfigE.class;
            info.name = "audioConfigData";
            break;
        }
        case 1:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
            break;
        }
        case 2:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
    }

    /**
     * Always returns null, and setInnerText ignores its argument, so no text content is kept.
     */
    public String getInnerText() {
        return null;  
    }

    public void setInnerText(String text) {
    }
}
