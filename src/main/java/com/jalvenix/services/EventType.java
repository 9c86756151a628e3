/*
 * Holds one event's type, value, amount and date as text for ksoap2 SOAP serialization. It reads
 * them from a response SoapObject and exposes them as four string properties in a fixed order.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class EventType implements KvmSerializable {
	public String eventType;
	public String eventValue;
	public String eventAmount;
	public String eventDate;


	public EventType() {
	}


	/**
	 * Null input leaves all four fields null. Each property that is present is copied from a
	 * SoapPrimitive via toString or taken as a String; any other value type is ignored.
	 */
	public EventType(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("eventType"))
		{
			Object obj = soapObject.getProperty("eventType");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				eventType = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				eventType = (String) obj;
			}
		}
		if (soapObject.hasProperty("eventValue"))
		{
			Object obj = soapObject.getProperty("eventValue");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				eventValue = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				eventValue = (String) obj;
			}
		}
		// Amount and date are stored as the raw response text with no parsing, so their format is
		// not checked here.
		if (soapObject.hasProperty("eventAmount"))
		{
			Object obj = soapObject.getProperty("eventAmount");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				eventAmount = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				eventAmount = (String) obj;
			}
		}
		if (soapObject.hasProperty("eventDate"))
		{
			Object obj = soapObject.getProperty("eventDate");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				eventDate = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				eventDate = (String) obj;
			}
		}
	}


	@Override
	public Object getProperty(int propertyIndex) {
		// The order of indexes 0 to 3 must match getPropertyInfo and getPropertyCount; other
		// indexes return null.
		switch(propertyIndex){
			case 0:
				return eventType;
			case 1:
				return eventValue;
			case 2:
				return eventAmount;
			case 3:
				return eventDate;
		}
		return null;
	}


	@Override
	public int getPropertyCount() {
		return 4;
	}


	@Override
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		// These names are the element names written on serialization, and they match the keys the
		// constructor reads.
		switch(propertyIndex){
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "eventType";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "eventValue";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "eventAmount";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "eventDate";
				break;
			default:
				break;}
	}
	@Override
	public void setProperty(int propertyIndex, Object propertyValue) {
	}

}
