/*
 * Holds a currency and an amount for ksoap2 SOAP serialization, read from a response SoapObject
 * and written back as two string properties.
 */
package com.jalvenix.services;

import com.FensaLio.WebServices.AppWS.WS_Enums;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AmountType implements KvmSerializable {

   public WS_Enums.CurrencyType currency;
    public String value;
    
	public AmountType(){}
	
	/**
	 * A null argument leaves both fields null, and absent properties are skipped.
	 */
	public AmountType (SoapObject soapObject) {		
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("currency"))
		{
			Object obj = soapObject.getProperty("currency");
			// Currency is set only from a SoapPrimitive passed through fromString; a plain String
			// value leaves it null, unlike Value below.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				currency= WS_Enums.CurrencyType.fromString(j.toString());
			}
		}
		// The element name is "Value" with a capital V, the same name getPropertyInfo writes back.
		if (soapObject.hasProperty("Value"))
		{
			Object obj = soapObject.getProperty("Value");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				value = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				value = (String) obj;
			}
		}
	}
	@Override
	public Object getProperty(int propertyIndex) {
		// Index order (0 currency, 1 Value) must match getPropertyInfo and the count of 2; any
		// other index returns null.
		switch(propertyIndex){
		case 0:
			// Returns null if currency was never set.
			return currency == null ? null : currency.toString();
		case 1:
			return value;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
		switch(propertyIndex){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "currency";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Value";
			break;
		default:
			break;}
	}
	@Override
	public void setProperty(int propertyIndex, Object propertyValue) {
	}
 
}
