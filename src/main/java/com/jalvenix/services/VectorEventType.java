/*
 * A Vector of EventType that is filled from a SoapObject's children and that ksoap2 serializes as
 * a list of eventtype items.
 */
package com.jalvenix.services;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class VectorEventType extends Vector<EventType> implements KvmSerializable
{
	public VectorEventType() {
	}
	
	public VectorEventType(SoapObject inObj)
	{
		if (inObj == null)
			return;
		if (inObj != null) 
		{
			// Children that are not exactly SoapObject, such as SoapPrimitive values or nulls, are
			// skipped, so the size can be smaller than the property count.
			for (int i = 0; i < inObj.getPropertyCount(); i++) 
			{
				Object j = inObj.getProperty(i);
				if (j != null && j.getClass().equals(SoapObject.class)) {
				// parsing of internal objects:
				SoapObject j2 = (SoapObject) inObj.getProperty(i);
				this.add(new EventType(j2));
				}
			}
		}
	}	
	
	public Object getProperty(int propertyIndex) {
		return this.get(propertyIndex);
	}
	
	public int getPropertyCount() {
		return this.size();
	}
	
	public void setProperty(int arg0, Object arg1) {
	}
	
	/**
	 * Ignores the index, so every element gets the name eventtype and the type EventType.
	 */
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
			info.name = "eventtype";
			info.type = EventType.class;
	}	
}
