/*
 * Wraps one apiCredentials object as the single property of a ksoap2 KvmSerializable request, so
 * the credentials go out as a nested element named apiCredentials.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class apiAppRequest implements KvmSerializable
{
    public apiCredentials apiCredentials;
    public apiAppRequest(){}
	
    /**
     * The child must be a SoapObject, or the cast throws ClassCastException. A property that is
     * present but has a null value still yields an apiCredentials object, with all its fields
     * null.
     */
    public apiAppRequest(SoapObject soapObject)
    {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("apiCredentials"))
        {
            SoapObject child = (SoapObject) soapObject.getProperty("apiCredentials");
            apiCredentials = new apiCredentials(child);
        }
        
    }
	
    @Override
    public Object getProperty(int index)
    {
        switch(index){
            case 0:
                return apiCredentials;
        }
        return null;
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index){
            case 0:
                // Giving the class instead of a string type makes the serializer treat the value
                // as a nested complex object.
                info.type = apiCredentials.class;
                info.name = "apiCredentials";
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value)
    {

    }

}
