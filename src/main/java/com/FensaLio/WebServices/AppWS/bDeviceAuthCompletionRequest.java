/*
 * Maps a SOAP element with two boolean flags and a nested userSessionDetails onto public fields,
 * in both directions through ksoap2. The constructor parses each flag from SoapPrimitive text or
 * takes a Boolean as it is, and builds the nested object through that type's own constructor. For
 * writing, ksoap2 reads indexes 0 to 2 through getPropertyInfo and getProperty, which must keep
 * the same order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bDeviceAuthCompletionRequest implements KvmSerializable{
    
	/**
	 * Stays false when the element is absent, so an absent flag reads the same as an explicit
	 * false; completionSuccessfulSpecified is carried as a separate element.
	 */
	public boolean completionSuccessful;
    
	public boolean completionSuccessfulSpecified;
    
	public userSessionDetails userSessionDetails;
    
    public bDeviceAuthCompletionRequest(){}
    
    /**
     * A null soapObject leaves both flags false and userSessionDetails null.
     */
    public bDeviceAuthCompletionRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("completionSuccessful"))
        {
            Object obj = soapObject.getProperty("completionSuccessful");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                // Only "true", in any case, gives true; "1" or "yes" gives false, with no
                // exception, so a malformed flag cannot stop the constructor.
                completionSuccessful = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                completionSuccessful = (boolean) obj;
            }
        }
        if (soapObject.hasProperty("completionSuccessfulSpecified"))
        {
            Object obj = soapObject.getProperty("completionSuccessfulSpecified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive =(SoapPrimitive) obj;
                completionSuccessfulSpecified = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj!= null && obj instanceof Boolean){
                completionSuccessfulSpecified = (boolean) obj;
            }
        }
        if (soapObject.hasProperty("userSessionDetails"))
        {
            // The value is cast to SoapObject without a check; a primitive here throws
            // ClassCastException.
            SoapObject child =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(child);
        }
    }
    
    @Override
    public Object getProperty(int index) {
        // Flags come back as boxed Booleans; an index outside 0 to 2 returns null.
        switch(index){
            case 0:
                return completionSuccessful;
            case 1:
                return completionSuccessfulSpecified;
            case 2:
                return userSessionDetails;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Three properties; this count must match the cases in both switches.
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "completionSuccessful";
                break;
            case 1:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "completionSuccessfulSpecified";
                break;
            case 2:
                info.type = com.FensaLio.WebServices.AppWS.userSessionDetails.class;
                info.name = "userSessionDetails";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }

}
