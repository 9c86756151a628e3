/*
 * Holds a Masterpass URL response: three string values for the URL call plus a response code and
 * description. The SoapObject constructor reads five elements by name and stores either a
 * SoapPrimitive's text or a String value. Any element that is absent or of another type stays
 * null. The KvmSerializable methods expose the same five strings at indexes 0 to 4, each typed as
 * a string, so getProperty and getPropertyInfo must list them in the same order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("rawtypes")
public class bGetMasterpassUrlResponse implements KvmSerializable
{
    /**
     * Index 0 in getProperty and getPropertyInfo; stays null if the element is missing.
     */
    public String password;
    /**
     * Index 1; filled the same way as password.
     */
    public String url;
    /**
     * Index 2; filled the same way as password.
     */
    public String username;
    public String responseCode;
    public String responseDesc;

    public bGetMasterpassUrlResponse()
    {
    }

    public bGetMasterpassUrlResponse(SoapObject soapObject)
    {
        // A null source leaves all five fields null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("password"))
        {
            Object obj = soapObject.getProperty("password");
            // The exact-class test means only SoapPrimitive itself is read as text; a String is
            // taken by the branch below, and any other object leaves the field null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // The text is stored as is, and none of the five fields goes through number or
                // boolean conversion.
                password = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                password = (String) obj;
            }
        }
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
        if (soapObject.hasProperty("username"))
        {
            Object obj = soapObject.getProperty("username");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                username = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                username = (String) obj;
            }
        }
        // responseCode and responseDesc are read last but sit at indexes 3 and 4; the order of
        // reading has no effect on index order.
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
    /**
     * Returns null, so no inner text is supplied for this type.
     */
    public String getInnerText() {
        return null;
    }

    @Override
    public Object getProperty(int index) {
        // Index order is password, url, username, responseCode, responseDesc, matching
        // getPropertyInfo case for case; indexes outside 0 to 4 return null.
        switch(index){
            case 0:
                return password;
            case 1:
                return url;
            case 2:
                return username;
            case 3:
                return responseCode;
            case 4:
                return responseDesc;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Five properties, so the serializer requests indexes 0 through 4.
        return 5;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "password";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "url";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "username";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 4:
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
