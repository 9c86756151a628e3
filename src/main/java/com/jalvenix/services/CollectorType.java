/*
 * Carries merchant, lane and collector identifiers for ksoap2 SOAP serialization. The SoapObject
 * constructor reads them from a response, and the KvmSerializable methods write them back as three
 * string properties under the same names.
 */
package com.jalvenix.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CollectorType implements KvmSerializable {
    public String merchantID;
    public String laneID;
    public String collectorID;
    
	public CollectorType(){}
	
	/**
	 * Each named property is read only if present. A SoapPrimitive is converted with toString, a
	 * plain String is taken directly, and any other value, such as a nested SoapObject, leaves the
	 * field null. A null argument leaves all fields null.
	 */
	public CollectorType (SoapObject soapObject) {		
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("merchantID"))
		{
			Object obj = soapObject.getProperty("merchantID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				merchantID = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				merchantID = (String) obj;
			}
		}
		if (soapObject.hasProperty("laneID"))
		{
			Object obj = soapObject.getProperty("laneID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				laneID = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				laneID = (String) obj;
			}
		}
		if (soapObject.hasProperty("collectorID"))
		{
			Object obj = soapObject.getProperty("collectorID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j =(SoapPrimitive) obj;
				collectorID = j.toString();
			}
			else if (obj!= null && obj instanceof String){
				collectorID = (String) obj;
			}
		}
	}
	@Override
	public Object getProperty(int propertyIndex) {
		// Indexes 0 to 2 must line up with getPropertyInfo and the count of 3; any other index
		// returns null.
		switch(propertyIndex){
		case 0:
			return merchantID;
		case 1:
			return laneID;
		case 2:
			return collectorID;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
		// Each index declares a string type and the element name used when serializing; unknown
		// indexes leave info unchanged.
		switch(propertyIndex){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "laneID";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "collectorID";
			break;
		default:
			break;}
	}
	@Override
	public void setProperty(int propertyIndex, Object propertyValue) {
	}
 
}
