/*
 * Reads one payment history entry from a SOAP object into six public fields and exposes them back
 * to ksoap2 by index. Only completed is converted, to a boolean; date, amount and the other fields
 * keep their element text, so dates and numbers are not parsed here. getProperty, getPropertyInfo
 * and getPropertyCount share the order date, outcome, completed, amount, originalReference, note
 * at indices 0 to 5, and must change together.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class paymentHistory implements KvmSerializable
{
	public String date;
	public String outcome;
	public boolean completed;
	public String amount;
	public String originalReference;
	public String note;
	
	public paymentHistory(){}
	
	/**
	 * A property that is absent, null or of an unexpected type leaves its field at the default, so
	 * a missing completed reads as false.
	 */
	public paymentHistory(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		
		if (soapObject.hasProperty("date"))
		{
			Object obj = soapObject.getProperty("date");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				date = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				date = (String) obj;
			}			
		}
		if (soapObject.hasProperty("outcome"))
		{
			Object obj = soapObject.getProperty("outcome");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				outcome = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				outcome = (String) obj;
			}			
		}
		if (soapObject.hasProperty("completed"))
		{
			Object obj = soapObject.getProperty("completed");
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" yields
			// true and "1" yields false.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				completed = Boolean.parseBoolean(primitive.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				completed = (boolean) obj;
			}			
		}
		if (soapObject.hasProperty("amount"))
		{
			Object obj = soapObject.getProperty("amount");
			// amount stays a string such as "12.50" with the exact characters the service sent,
			// and callers must parse it themselves.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				amount = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				amount = (String) obj;
			}			
		}
		if (soapObject.hasProperty("originalReference"))
		{
			Object obj = soapObject.getProperty("originalReference");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				originalReference = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				originalReference = (String) obj;
			}			
		}
		if (soapObject.hasProperty("note"))
		{
			Object obj = soapObject.getProperty("note");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				note = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				note = (String) obj;
			}			
		}
	}
	@Override
	public Object getProperty(int index) {
		// Indices 0 to 5 return the fields, with completed boxed to Boolean; any other index
		// returns null.
		switch(index){
		case 0:
			return date;
		case 1:
			return outcome;
		case 2:
			return completed;
		case 3:
			return amount;
		case 4:
			return originalReference;
		case 5:
			return note;
		}	
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// The types mirror the constructor: every field is a string except completed at index 2.
		// An index outside 0 to 5 leaves info unchanged.
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "date";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "outcome";
			break;
		case 2:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "completed";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "amount";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "originalReference";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "note";
			break;
		}	
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
