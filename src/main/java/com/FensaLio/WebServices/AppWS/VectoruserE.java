/*
 * Builds a list of userE items from the child objects of a SOAP node and exposes it to ksoap2 as a
 * serializable array, one property for each element in list order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VectoruserE extends java.util.Vector<userE> implements KvmSerializable {

  
  public VectoruserE() {
  }
  /**
   * Only children whose class is exactly SoapObject are wrapped as userE and appended in order.
   * Null, primitive and subclass children are left out, so three children with one primitive give
   * two users. A null node leaves the list empty.
   */
  public VectoruserE(SoapObject soapObject) {
	  if (soapObject == null)
		return;
	  if (soapObject != null) {
	    int propertyCount2 = soapObject.getPropertyCount();
	    for (int i = 0; i < propertyCount2; i++) {
	       Object property = soapObject.getProperty(i);
	       if (property != null) {
	          if (property.getClass().equals(SoapObject.class))
	          {
	             SoapObject j =(SoapObject) soapObject.getProperty(i);
	             add(new userE(j));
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
   * The same name and type apply to every index.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {	
		info.name = "userE";
		info.type = userE.class;
  }

  /**
   * Reports no text content for the list node.
   */
  public String getInnerText() {
     return null;
  }

  public void setInnerText(String s) {
    
  }

  public void setProperty(int index, Object value) {
  }

}
