/*
 * Carries five text values as a ksoap2 KvmSerializable. The SoapObject constructor reads each one
 * from a received object, and the index-based methods expose the same five in the fixed order 0 to
 * 4 for the serializer. All fields are Strings, so no number parsing happens and no value can
 * throw a parse error. A value that is missing, null or of another type leaves its field null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bAudioConfigDataRequest implements KvmSerializable
{
    public String phoneModel;
    public String rxBuffer;
    public String rxRate;
    public String txBuffer;
    public String txRate;

    public bAudioConfigDataRequest()
    {
    }

    public bAudioConfigDataRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        // A SoapPrimitive is copied as its text and a String as it is; any other value type leaves
        // the field null.
        if (soapObject.hasProperty("phoneModel"))
        {
            Object obj = soapObject.getProperty("phoneModel");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                phoneModel = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               phoneModel = (String) obj;
            }
        }
        if (soapObject.hasProperty("rxBuffer"))
        {
            Object obj = soapObject.getProperty("rxBuffer");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                rxBuffer = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               rxBuffer = (String) obj;
            }
        }
        // rxRate and txRate stay text even if the value looks numeric, so "8000" is stored as the
        // string "8000".
        if (soapObject.hasProperty("rxRate"))
        {
            Object obj = soapObject.getProperty("rxRate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                rxRate = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               rxRate = (String) obj;
            }
        }
        if (soapObject.hasProperty("txBuffer"))
        {
            Object obj = soapObject.getProperty("txBuffer");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                txBuffer = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               txBuffer = (String) obj;
            }
        }
        if (soapObject.hasProperty("txRate"))
        {
            Object obj = soapObject.getProperty("txRate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                txRate = ((SoapPrimitive) obj).toString();
            }
            else if (obj!= null && obj instanceof String){
               txRate = (String) obj;
            }
        }
    }

    @Override
    public Object getProperty(int index)
    {
        // The index order here fixes the element order when written and must match the names in
        // getPropertyInfo.
        switch(index){
        case 0:
            return phoneModel;
        case 1:
            return rxBuffer;
        case 2:
            return rxRate;
        case 3:
            return txBuffer;
        case 4:
            return txRate;
        }
        // Indexes outside 0 to 4 give null.
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of indexed properties, five, or the serializer asks for indexes
        // that return null.
        return 5;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) 
    {
        switch(index){
        case 0:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "phoneModel";
            break;
        }
        case 1:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "rxBuffer";
            break;
        }
        case 2:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "rxRate";
            break;
        }
        case 3:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "txBuffer";
            break;
        }
        case 4:
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "txRate";
            break;
        }
        // Unknown indexes leave info unchanged.
        default:
            break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {
    }

    /**
     * Returns null whatever has been set; setInnerText below stores nothing, so this type keeps no
     * text content.
     */
    public String getInnerText() {
        return null;  
    }

    public void setInnerText(String text) {
    }
}
