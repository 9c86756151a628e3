/*
 * Holds the result of an adapter activation call as three strings: an activation key, a response
 * code and its description. The SoapObject constructor copies each one from a received message,
 * taking either a SoapPrimitive's text or a String value. Any absent or null property stays null.
 * The KvmSerializable methods expose the same three fields at indexes 0 to 2, and
 * getPropertyCount's 3 must stay in step with those switch cases.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bActivateAdapterResponse implements KvmSerializable {
	
	public String activationKey;
	public String responseCode;
	public String responseDesc;
	
	public bActivateAdapterResponse()
	{
		
	}
	
	/**
	 * A null SoapObject leaves all three strings null, and so does a message that lacks them, so
	 * responseCode may be null after parsing.
	 */
	public bActivateAdapterResponse(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("activationKey"))
        {
			Object obj = soapObject.getProperty("activationKey");
			// An exact SoapPrimitive class match takes the primitive's text. A value of some other
			// kind matches neither branch and leaves the field null.
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("activationKey");
				this.activationKey = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				this.activationKey = (String) obj;
			}
		}
		if (soapObject.hasProperty("responseCode"))
        {
			Object obj = soapObject.getProperty("responseCode");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("responseCode");
				this.responseCode = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				this.responseCode = (String) obj;
			}
		}
		if (soapObject.hasProperty("responseDesc"))
        {
			Object obj = soapObject.getProperty("responseDesc");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) soapObject.getProperty("responseDesc");
				this.responseDesc = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				this.responseDesc = (String) obj;
			}
		}
		
	}
	
	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public Object getProperty(int index) {
		// Indexes follow getPropertyInfo's order. For example, index 1 returns responseCode, and
		// any index above 2 returns null.
		switch(index)
		{
			case 0:
				return this.activationKey;
			case 1:
				return this.responseCode;
			case 2:
				return this.responseDesc;
		}
		return null;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// An index outside 0 to 2 leaves info unchanged. Each name here must match the key the
		// constructor reads for the round trip to hold.
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "activationKey";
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
