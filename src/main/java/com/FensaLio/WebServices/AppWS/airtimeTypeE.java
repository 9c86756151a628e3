/*
 * Holds the two string fields of one airtime type as a ksoap2 KvmSerializable, so it can be built
 * from a parsed SOAP reply and written back out by index. The SoapObject constructor copies each
 * named property it finds. getProperty, getPropertyCount and getPropertyInfo describe the same two
 * slots, with the description at index 0 and the id at index 1, and the serializer uses all three
 * together as it walks the indexes from 0 up to the count.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class airtimeTypeE implements KvmSerializable
{
    public String airtimeDescription;
    public String airtimeTypeId;
    
    /**
     * Leaves both fields null, for callers that set them directly before serializing.
     */
    public airtimeTypeE(){}
	
    /**
     * A null SoapObject, or one without these properties, leaves the fields null instead of
     * failing.
     */
    public airtimeTypeE(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("airtimeDescription"))
        {
            Object obj = soapObject.getProperty("airtimeDescription");
            // The exact class test means only a plain SoapPrimitive takes this branch, and its
            // toString gives the text value.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                if (primitive.toString() != null)
                {
                    airtimeDescription = primitive.toString();
                }
            }
            else if (obj!= null && obj instanceof String){
               airtimeDescription = (String) obj;
            }
        }
        
        if (soapObject.hasProperty("airtimeTypeId"))
        {
            Object obj = soapObject.getProperty("airtimeTypeId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                if (primitive.toString() != null)
                {
                    airtimeTypeId = primitive.toString();
                }
            }
            else if (obj!= null && obj instanceof String){
               airtimeTypeId = (String) obj;
            }
        }
        
    }
	
    @Override
    public Object getProperty(int index)
    {
        // The index must follow the same order as getPropertyInfo, or values would be written
        // under the wrong names; an index other than 0 or 1 yields null.
        switch(index){
            case 0:
                return airtimeDescription;
            case 1:
                return airtimeTypeId;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases in getProperty and getPropertyInfo, since the serializer
        // asks only for indexes below this count.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "airtimeDescription";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "airtimeTypeId";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {

    }

}
