/*
 * Reads faqCategoryE items from the child objects of a SOAP node and presents the list to ksoap2
 * as a serializable array.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VectorfaqCategoryE extends java.util.Vector<faqCategoryE> implements KvmSerializable {

  
  public VectorfaqCategoryE() {
  }
  /**
   * A child becomes a faqCategoryE only when its class is exactly SoapObject, and order is kept.
   * Null and primitive children are dropped, so four children with one primitive give three items.
   * A null node leaves the list empty.
   */
  public VectorfaqCategoryE(SoapObject soapObject) {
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
	             add(new faqCategoryE(j));
	          }
	       }
	    }
	  }
  }
  /**
   * An index outside 0 to size-1 throws from Vector.get.
   */
  public Object getProperty(int index) {
	return this.get(index);
  }

  public int getPropertyCount() {
	return this.size();
  }

  /**
   * Every element gets the same name and type, whatever the index.
   */
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {	
		info.name = "faqcategorye";
		info.type = faqCategoryE.class;
  }

  public void setProperty(int index, Object value) {
  }

}
