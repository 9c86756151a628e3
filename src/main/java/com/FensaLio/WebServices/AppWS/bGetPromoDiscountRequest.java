/*
 * Request body for a promotional discount lookup: a basket amount with its own boolean flag, a
 * claim key and the user's session details. The SoapObject constructor reads each element that is
 * present. It converts the amount from SoapPrimitive text or any Number, the flag from text or a
 * Boolean, and the key from text or a String. It then builds the nested session object from its
 * child element. The KvmSerializable methods expose the four fields at indexes 0 to 3.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetPromoDiscountRequest implements KvmSerializable
{
    /**
     * Index 0, held as a whole number; 0 when the element is absent.
     */
    public long basket_amount;

    /**
     * Index 1, read and written on its own; nothing here sets it from basket_amount.
     */
    public boolean basket_amountSpecified;

    /**
     * Index 2, stored as the element's text without change.
     */
    public String claim_key;

    public com.FensaLio.WebServices.AppWS.userSessionDetails userSessionDetails;

    public bGetPromoDiscountRequest()
    {
    }

    public bGetPromoDiscountRequest(SoapObject soapObject)
    {
        // A null source leaves the numbers at 0, the flag false and the references null.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("basket_amount"))
        {
            Object obj = soapObject.getProperty("basket_amount");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // The text is parsed as a long, matching the field type.
                basket_amount = Long.parseLong(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // longValue truncates fractional Numbers, so a Double 12.9 is stored as 12 and an
                // Integer 250 as 250L.
                basket_amount = ((Number) obj).longValue();
            }
        }
        if (soapObject.hasProperty("basket_amountSpecified"))
        {
            Object obj = soapObject.getProperty("basket_amountSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Only "true" in any letter case gives true; "1" gives false.
                basket_amountSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                basket_amountSpecified = (Boolean) obj;
            }
        }
        if (soapObject.hasProperty("claim_key"))
        {
            Object obj = soapObject.getProperty("claim_key");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                claim_key = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                claim_key = (String) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The element must be a SoapObject or null; other types throw ClassCastException at
            // this cast.
            Object obj = (SoapObject)soapObject.getProperty("userSessionDetails");
            com.FensaLio.WebServices.AppWS.userSessionDetails details = new com.FensaLio.WebServices.AppWS.userSessionDetails((SoapObject)obj) ;
            userSessionDetails = details;
        }
    }
    public String getInnerText() {
        return null;
    }

    @Override
    public Object getProperty(int index) {
        switch(index){
            case 0:
                // basket_amount is autoboxed to a Long, matching the Long.class type given for
                // index 0 in getPropertyInfo.
                return basket_amount;
            case 1:
                return basket_amountSpecified;
            case 2:
                return claim_key;
            case 3:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Four properties, so the serializer requests indexes 0 to 3.
        return 4;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                info.type = Long.class;
                info.name = "basket_amount";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "basket_amountSpecified";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "claim_key";
                break;
            case 3:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class ;
                info.name = "userSessionDetails";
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
