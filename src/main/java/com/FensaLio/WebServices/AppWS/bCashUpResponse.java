/*
 * Maps a SOAP reply with a nested payment list and two response strings onto public fields, and
 * exposes them to ksoap2 by index. The SoapObject constructor passes the list element to the
 * VectorpaymentHistory constructor, then reads each string from SoapPrimitive text or from a plain
 * String value. A missing or null element leaves its field null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bCashUpResponse implements KvmSerializable{
    
	public VectorpaymentHistory payments;
    
	public String responseCode;
    
	public String responseDesc;
    
    public bCashUpResponse(){}
    
    /**
     * Returns at once on null. The list is read before the strings, so a failure on it leaves both
     * strings unset.
     */
    public bCashUpResponse(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("payments"))
        {
            // Unchecked cast: a primitive value here throws ClassCastException before responseCode
            // and responseDesc are read.
            SoapObject child =(SoapObject)soapObject.getProperty("payments");
			payments = new VectorpaymentHistory(child);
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
                responseCode = (String)obj;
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
                responseDesc = (String)obj;
            }
        }
    }
    
    @Override
    public Object getProperty(int index) {
        // An index outside 0 to 2 returns null.
        switch(index){
            case 0:
                return payments;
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
                // Declared as VECTOR_CLASS, not as VectorpaymentHistory.
                info.type = PropertyInfo.VECTOR_CLASS;
                info.name = "payments";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseCode";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "responseDesc";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
