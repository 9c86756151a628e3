/*
 * Turns a SOAP response node into a list of strings and exposes that list to ksoap2 as a
 * serializable array of String elements.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VectorString extends java.util.Vector<String> implements KvmSerializable {

  
  public VectorString() {
  }
  /**
   * Only children whose class is exactly SoapPrimitive are kept, as their toString text, in order.
   * Null, nested SoapObject and other children are skipped, so children primitive, null, primitive
   * give two strings. A null node leaves the list empty.
   */
  public VectorString(SoapObject soapObject) {
	  if (soapObject == null)
		return;
	  if (soapObject != null) {
	    int propertyCount2 = soapObject.getPropertyCount();
	    for (int i = 0; i < propertyCount2; i++) {
	       Object property = soapObject.getProperty(i);
	       if (property != null) {
	          if (property.getClass().equals(SoapPrimitive.class))
	          {
	             SoapPrimitive j =(SoapPrimitive) soapObject.getProperty(i);
	             add(j.toString());
	          }
	       }
	    }
	  }
  }
  /**
   * Any index outside 0 to size-1 throws from Vector.get.
   */
  public Object getProperty(int index) {
	return this.get(index);
  }

  public int getPropertyCount() {
	return this.size();
  }

  /**
   * The index is ignored, so every element gets the same name and type.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {	
		info.name = "String";
		info.type = String.class;
  }

  public void setProperty(int index, Object value) {
  }

}
