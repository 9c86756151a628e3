/*
 * Reads a tender detail from a ksoap2 SoapObject: a type string plus a tenderTag collection. It
 * exposes both to ksoap2 by index, with type at 0 and tenderTag at 1 in getProperty and
 * getPropertyInfo, and a count of 2.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class tenderDetail implements KvmSerializable 
{
    public String type;
    public VectornameValuePair tenderTag;

    public tenderDetail()
    {
        
    }

    //Constructor
    @SuppressWarnings("ConvertToStringRepresentation")
    public tenderDetail(SoapObject soapObject)
    {
        // With a null source, or with either property absent, the matching field stays null.
        if (soapObject == null)
            return;
                if (soapObject.hasProperty("type"))
        {
            Object mtype = soapObject.getProperty("type");
            if (mtype != null && mtype.getClass().equals(SoapPrimitive.class)){
                // A SoapPrimitive type is stored as its text, and a plain String value is stored
                // as it is.
                this.type = ((SoapPrimitive)mtype).toString();
            }
            else if(mtype != null && mtype instanceof String)
            {
                this.type =  (java.lang.String) mtype;
            }
        }
        if (soapObject.hasProperty("tenderTag"))
        {
            // the vector reads its items from the enclosing object
            this.tenderTag = new VectornameValuePair(soapObject);
        }
    }
    public Object getProperty(int propertyIndex) 
    {
        if(propertyIndex==0)
        {
            return this.type;
        }
        if(propertyIndex==1)
        {
            // Index 1 returns the collection object itself, which getPropertyInfo describes as
            // VECTOR_CLASS; any index past 1 gives null.
            return this.tenderTag;
        }
        return null;
    }
    public int getPropertyCount() 
    {
        return 2;
    }

    public void setProperty(int arg0, Object arg1) 
    {
    }

    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) 
    {
        if(propertyIndex == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "type";
        }
        if(propertyIndex == 1)
        {
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "tenderTag";
        }
    }

}
