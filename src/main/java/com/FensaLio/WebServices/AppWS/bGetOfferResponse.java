/*
 * Holds an offer response: three integer values, a URL string, and a response code and
 * description. The SoapObject constructor reads each element by name. Integers come from parsing
 * SoapPrimitive text or from unboxing an Integer, and strings from SoapPrimitive text or a String;
 * absent elements leave 0 or null. The KvmSerializable methods expose the six fields at indexes 0
 * to 5, the first three typed as integers and the rest as strings.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("rawtypes")
public class bGetOfferResponse implements KvmSerializable
{
    /**
     * Index 0; stays 0 when the element is absent, which looks the same as a sent 0.
     */
    public int notified;

    /**
     * Index 1, read the same way as notified.
     */
    public int offer;

    /**
     * Index 2, read the same way as notified.
     */
    public int requalify;

    public String url;

    public String responseCode;

    public String responseDesc;

    public bGetOfferResponse()
    {
    }

    public bGetOfferResponse(SoapObject soapObject)
    {
        // A null source leaves the integers at 0 and the strings null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("notified"))
        {
            Object obj = soapObject.getProperty("notified");
            // Integer.parseInt reads the text as a base-10 int, so "3" gives 3. Text such as
            // "3.0", "" or a value above 2147483647 throws NumberFormatException and ends the
            // constructor with later fields unset.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                notified = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // A value already boxed as an Integer is unboxed straight into the field.
                notified = (Integer) obj;
            }
        }
        if (soapObject.hasProperty("offer"))
        {
            Object obj = soapObject.getProperty("offer");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                offer = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                offer = (Integer) obj;
            }
        }
        if (soapObject.hasProperty("requalify"))
        {
            Object obj = soapObject.getProperty("requalify");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                requalify = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                requalify = (Integer) obj;
            }
        }
        // The string fields follow the text-or-String pattern, and the text is stored without
        // trimming.
        if (soapObject.hasProperty("url"))
        {
            Object obj = soapObject.getProperty("url");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                url = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                url = (String) obj;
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
                responseCode = (String) obj;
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
                responseDesc = (String) obj;
            }
        }
    }
    public String getInnerText() {
        return null;
    }

    @Override
    public Object getProperty(int index) {
        // The int fields are autoboxed, so index 0 returns an Integer; indexes beyond 5 return
        // null.
        switch(index){
        case 0:
            return notified;
        case 1:
            return offer;
        case 2:
            return requalify;
        case 3:
            return url;
        case 4:
            return responseCode;
        case 5:
            return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Six properties, so the serializer requests indexes 0 through 5.
        return 6;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
        case 0:
            // INTEGER_CLASS matches the Integer boxes that getProperty returns for indexes 0 to 2.
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "notified";
            break;
        case 1:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "offer";
            break;
        case 2:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "requalify";
            break;
        case 3:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "url";
            break;
        case 4:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseCode";
            break;
        case 5:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "responseDesc";
            break;
        default:break;
        }
    }

    public void setInnerText(String s) {

    }
    @Override
    public void setProperty(int index, Object value) {

    }

}
