/*
 * Holds a single apiCredentials object as property 0 of a ksoap2 KvmSerializable, giving a request
 * that carries only the credentials element.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class apiRequest implements KvmSerializable
{
    public apiCredentials apiCredentials;
    public apiRequest(){}
	
    /**
     * Expects the apiCredentials property to be a SoapObject, since any other non-null type makes
     * the cast throw. If the property is absent, the field stays null.
     */
    public apiRequest(SoapObject soapObject)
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
        // Any index other than 0 returns null, matching a property count of 1.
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
