/*
 * Carries a transaction id, a signature string and a nested userSessionDetails object as a
 * three-property SOAP element. The constructor reads them by name, parsing tranId as a long and
 * rebuilding the nested object with its own SoapObject constructor. ksoap2 then reads them back as
 * indexes 0 to 2 through getProperty and getPropertyInfo, which must agree on that order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bSetTrxSignatureRequest implements KvmSerializable{
    
    public bSetTrxSignatureRequest ()
    {
    }

    public bSetTrxSignatureRequest (SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("tranId"))
        {
            Object obj = soapObject.getProperty("tranId");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Text that is not a whole number within long range throws NumberFormatException
                // and aborts construction. For a missing element, tranId stays 0.
                this.tranId = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof Number){
                // longValue truncates fractional values, so a Double of 42.7 becomes 42.
                Number j =(Number) obj;
                this.tranId = j.longValue();
            }
        }
        if (soapObject.hasProperty("signature"))
        {
            Object obj = soapObject.getProperty("signature");
            if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.signature = j.toString();
            }
            else if (obj!= null && obj instanceof String){
                String j =(String) obj;
                this.signature = j;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // A non-SoapObject child throws ClassCastException.
            SoapObject j =(SoapObject)soapObject.getProperty("userSessionDetails");
            this.userSessionDetails = new com.FensaLio.WebServices.AppWS.userSessionDetails(j);
        }
    }

    public long tranId;
    public java.lang.String signature;
    public userSessionDetails userSessionDetails;

    /**
     * tranId is returned as a boxed Long. Indexes outside 0 to 2 return null.
     */
    public Object getProperty(int propertyIndex) {
        switch(propertyIndex)
        {
            case 0:
                return this.tranId;
            case 1:
                return this.signature;
            case 2:
                return this.userSessionDetails;
        }
        return null;
    }

    public int getPropertyCount() {
        return 3;
    }

    public void setProperty(int arg0, Object arg1) {
    }

    /**
     * Long.class at index 0 matches the boxed Long from getProperty. Index 2 reports the nested
     * type's class.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        switch(propertyIndex)
        {
            case 0:
                info.type = Long.class;
                info.name = "tranId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "signature";
                break;
            case 2:
                info.type = userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
        }
    }
    
}
