/*
 * Holds the result of an FAQ lookup read from a SOAP response: a category collection plus a
 * response code and description. The SoapObject constructor copies each present element into its
 * field. It builds the collection from its child SoapObject and takes the two strings from either
 * SoapPrimitive text or a plain String. The KvmSerializable methods expose the three fields at
 * indexes 0 to 2 for the ksoap2 serializer.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetFaqResponse implements KvmSerializable
{
    /**
     * Stays null when the response has no category element.
     */
    public com.FensaLio.WebServices.AppWS.VectorfaqCategoryE category;

    public String responseCode;

    public String responseDesc;

    public bGetFaqResponse()
    {
    }

    public bGetFaqResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("category"))
        {
            // The category element must be a SoapObject for this cast; its children are handed to
            // the VectorfaqCategoryE constructor.
            Object obj = (SoapObject)soapObject.getProperty("category");
            com.FensaLio.WebServices.AppWS.VectorfaqCategoryE categories = new com.FensaLio.WebServices.AppWS.VectorfaqCategoryE((SoapObject)obj) ;
            category = categories;
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // A SoapPrimitive is stored by its text, so the code arrives as a String without
            // conversion; an object of any other type leaves the field null.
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
    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                return category;
            case 1:
                return responseCode;
            case 2:
                return responseDesc;
        }
        // Indexes outside 0 to 2 return null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                // Reported as the generic vector type rather than the concrete field class.
                info.type = PropertyInfo.VECTOR_CLASS ;
                info.name = "category";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
            default:break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {

    }

}
