/*
 * Maps a SOAP request of three text elements and a nested userSessionDetails onto public fields,
 * and exposes them by index for ksoap2 to write. The SoapObject constructor copies each string
 * from SoapPrimitive text or a plain String, and builds the nested object with its own
 * constructor. No text is parsed as a number or boolean, so none of the string elements can raise
 * NumberFormatException; only the unchecked cast of the nested element can throw here.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bDeviceAuthReqRequest implements KvmSerializable{
    
	/**
	 * Read and written unchanged as a string; nothing in this class encodes or decodes it.
	 */
	public String kapvInBase64;
    
	public String deviceId;
    
	public String deviceType;
    
	public userSessionDetails userSessionDetails;
    
    public bDeviceAuthReqRequest(){}
    
    /**
     * A null soapObject leaves all fields null; each string is set only when its element is
     * present and non-null.
     */
    public bDeviceAuthReqRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("kapvInBase64"))
        {
            Object obj = soapObject.getProperty("kapvInBase64");
            // The test compares exact classes, so a SoapPrimitive subclass fails both branches and
            // leaves the field null.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                kapvInBase64 = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                kapvInBase64 = (String)obj;
            }
        }
        if (soapObject.hasProperty("deviceId"))
        {
            Object obj = soapObject.getProperty("deviceId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                deviceId = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                deviceId = (String)obj;
            }
        }
        if (soapObject.hasProperty("deviceType"))
        {
            Object obj = soapObject.getProperty("deviceType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                deviceType = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
                deviceType = (String)obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The value is cast to SoapObject without a check, so a primitive value throws
            // ClassCastException.
            SoapObject child =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(child);
        }
    }
    
    @Override
    public Object getProperty(int index) {
        // An index outside 0 to 3 returns null; the order here must match getPropertyInfo.
        switch(index){
            case 0:
                return kapvInBase64;
            case 1:
                return deviceId;
            case 2:
                return deviceType;
            case 3:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Four properties; this count must stay equal to the cases in both switches.
        return 4;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // The three strings are declared STRING_CLASS and index 3 is declared with the nested
        // class; an unknown index leaves info unchanged.
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "kapvInBase64";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "deviceId";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "deviceType";
                break;
            case 3:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
