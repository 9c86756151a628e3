/*
 * A Vector of DebtType that can be filled from a SoapObject's children and that ksoap2 serializes
 * entry by entry, each entry named debttype.
 */
package com.jalvenix.services;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class VectorDebtType extends Vector<DebtType> implements KvmSerializable

{
	public VectorDebtType() {
	}
	
	public VectorDebtType(SoapObject inObj)
	{
		if (inObj == null)
			return;
		if (inObj != null) 
		{
			// Only children whose class is exactly SoapObject become DebtType entries; primitives
			// and nulls are skipped, so three children including one SoapPrimitive give a vector
			// of two.
			for (int i = 0; i < inObj.getPropertyCount(); i++) 
			{
				Object j = inObj.getProperty(i);
				if (j != null && j.getClass().equals(SoapObject.class)) {
				// parsing of internal objects:
				SoapObject j2 = (SoapObject) inObj.getProperty(i);
				this.add(new DebtType(j2));
				}
			}
		}
	}	
	
	/**
	 * Indexes straight into the vector, so an index at or past size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getProperty(int propertyIndex) {
		return this.get(propertyIndex);
	}
	
	public int getPropertyCount() {
		return this.size();
	}
	
	public void setProperty(int arg0, Object arg1) {
	}
	
	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
			info.name = "debttype";
			info.type = DebtType.class;
	}	
}
