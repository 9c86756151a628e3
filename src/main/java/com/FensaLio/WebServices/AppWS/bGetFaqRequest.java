/*
 * Maps an FAQ lookup request to and from ksoap2's KvmSerializable form. The SoapObject constructor
 * copies each named element that is present into a public field, taking either a SoapPrimitive's
 * text or a value that already has a Java type. An absent element leaves its field at the Java
 * default. For outgoing messages, getPropertyCount, getPropertyInfo and getProperty describe six
 * properties by index, and the serializer relies on each index meaning the same field in the last
 * two methods. The nested userSessionDetails element is built by passing its own SoapObject to
 * that class's constructor.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetFaqRequest implements KvmSerializable
{
    /**
     * Sent as property index 0; stays 0 when the element is absent from an incoming message.
     */
    public long categoryId;

    /**
     * Separate boolean element at index 1, read and written on its own; the constructor never sets
     * it from the presence of categoryId.
     */
    public boolean categoryIdSpecified;

    public String filter;

    /**
     * Kept as raw text; no date parsing happens here, so whatever string the element holds is
     * stored unchanged.
     */
    public String lastModified;

    public boolean lastModifiedSpecified;

    /**
     * Nested session object at index 5, filled from a child SoapObject by the constructor.
     */
    public com.FensaLio.WebServices.AppWS.userSessionDetails userSessionDetails;

    /**
     * Leaves all fields at their defaults (0, false, null) for callers that assign them before
     * sending.
     */
    public bGetFaqRequest()
    {
    }

    public bGetFaqRequest(SoapObject soapObject)
    {
        // A null source yields the same state as the no-argument constructor.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("categoryId"))
        {
            Object obj = soapObject.getProperty("categoryId");
            // Only an object whose class is exactly SoapPrimitive takes the text branch; any other
            // object is checked as a Number next, and anything else leaves the field unchanged.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // The text is parsed as a long, which matches the field.
                categoryId = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // Any Number is converted by longValue, so an Integer 7 becomes 7L and a Double
                // 7.9 is truncated to 7L.
                categoryId = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("categoryIdSpecified"))
        {
            Object obj = soapObject.getProperty("categoryIdSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // parseBoolean yields true only for "true" in any letter case, so "TRUE" gives
                // true while "1" or "yes" give false.
                categoryIdSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                categoryIdSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("filter"))
        {
            Object obj = soapObject.getProperty("filter");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                filter = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                filter = (String) obj;
            }
        }
        if (soapObject.hasProperty("lastModified"))
        {
            Object obj = soapObject.getProperty("lastModified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                lastModified = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                lastModified = (String) obj;
            }
        }
        if (soapObject.hasProperty("lastModifiedSpecified"))
        {
            Object obj = soapObject.getProperty("lastModifiedSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                lastModifiedSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                lastModifiedSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The element is expected to be a SoapObject; the cast throws ClassCastException for
            // any other non-null type.
            Object obj = (SoapObject)soapObject.getProperty("userSessionDetails");
            com.FensaLio.WebServices.AppWS.userSessionDetails details = new com.FensaLio.WebServices.AppWS.userSessionDetails((SoapObject)obj) ;
            userSessionDetails = details;
        }
    }
    /**
     * Returns fields boxed by index, e.g. index 0 returns categoryId as a Long; indexes outside 0
     * to 5 fall through to null.
     */
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return categoryId;
            case 1:
                return categoryIdSpecified;
            case 2:
                return filter;
            case 3:
                return lastModified;
            case 4:
                return lastModifiedSpecified;
            case 5:
                return userSessionDetails;
        }
        return null;
    }

    /**
     * Must match the number of cases handled in getProperty and getPropertyInfo, since the
     * serializer walks indexes from 0 up to this count.
     */
    @Override
    public int getPropertyCount() {
        return 6;
    }

    /**
     * Fills in the name and type for the element at the given index; the properties table is not
     * consulted, and an unknown index leaves info untouched.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                // Long.class matches the Long box that getProperty returns for index 0.
                info.type = Long.class;
                info.name = "categoryId";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "categoryIdSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "filter";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "lastModified";
                break;
            case 4:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "lastModifiedSpecified";
                break;
            case 5:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class ;
                info.name = "userSessionDetails";
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {

    }

}
