/*
 * Holds an operators lookup response: a collection of sub-users plus a response code and
 * description. The SoapObject constructor builds the collection by passing the subUsers child
 * object to VectoruserE. It reads the two strings from SoapPrimitive text or plain String values.
 * The KvmSerializable methods list the three fields at indexes 0 to 2, with the collection typed
 * as a vector.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("rawtypes")
public class bGetOperatorsResponse implements KvmSerializable
{
    /**
     * Stays null, not an empty collection, when the response has no subUsers element.
     */
    public com.FensaLio.WebServices.AppWS.VectoruserE subUsers;

    public String responseCode;

    public String responseDesc;

    public bGetOperatorsResponse()
    {
    }

    public bGetOperatorsResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("subUsers"))
        {
            // The subUsers element must be a SoapObject; a non-null value of another type throws
            // ClassCastException here.
            Object obj = (SoapObject)soapObject.getProperty("subUsers");
            com.FensaLio.WebServices.AppWS.VectoruserE users = new com.FensaLio.WebServices.AppWS.VectoruserE((SoapObject)obj) ;
            subUsers = users;
        }
        if (soapObject.hasProperty("responseCode"))
        {
            Object obj = soapObject.getProperty("responseCode");
            // Only an object of exactly the SoapPrimitive class is read as text; a String goes to
            // the next branch, and other types leave the field null.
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
        // Indexes outside 0 to 2 return null.
        switch(index){
        case 0:
            return subUsers;
        case 1:
            return responseCode;
        case 2:
            return responseDesc;
        }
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
            // Reported as the generic vector type, the same way category is reported in the FAQ
            // response.
            info.type = PropertyInfo.VECTOR_CLASS ;
            info.name = "subUsers";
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

    public void setInnerText(String s) {

    }
    @Override
    public void setProperty(int index, Object value) {

    }

}
