/*
 * Maps a SOAP object for an FAQ category onto public fields and hands those fields back to ksoap2
 * by index. The constructor copies id, idSpecified, title and entry only when the incoming object
 * has that property, so absent ones keep their Java defaults of 0, false and null. The three
 * KvmSerializable methods share one index order (0 id, 1 idSpecified, 2 title, 3 entry), and that
 * order must match the count of 4.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class faqCategoryE implements KvmSerializable
{
	public long id;
	public boolean idSpecified;
	public String title;
	public VectorfaqEntryE entry;
	
	public faqCategoryE(){}
	
	public faqCategoryE(SoapObject soapObject)
	{
		// A null source leaves every field at its default instead of throwing.
		if (soapObject == null)
			return;
		
		if (soapObject.hasProperty("id"))
		{
			Object obj = soapObject.getProperty("id");
			// Text arrives as a SoapPrimitive and is parsed with Long.parseLong, so "42" gives 42,
			// while non-numeric text such as "abc" throws NumberFormatException out of the
			// constructor. A value that is already a Number is converted through longValue.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				id = Long.parseLong(primitive.toString());
			}
			else if (obj!= null && obj instanceof Number){
				id = ((Number) obj).longValue();
			}			
		}
		if (soapObject.hasProperty("idSpecified"))
		{
			Object obj = soapObject.getProperty("idSpecified");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				idSpecified = Boolean.parseBoolean(primitive.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				idSpecified = (boolean) obj;
			}			
		}
		if (soapObject.hasProperty("title"))
		{
			Object obj = soapObject.getProperty("title");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				title = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				title = (String) obj;
			}			
		}
		if (soapObject.hasProperty("entry"))
		{
			// The entry property is cast straight to SoapObject, so it must be a complex element;
			// any other value makes the cast throw ClassCastException. The whole subtree is passed
			// to the VectorfaqEntryE constructor.
			SoapObject child = (SoapObject)soapObject.getProperty("entry") ;
			entry = new VectorfaqEntryE(child);
		}
		
	}
	@Override
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return id;
		case 1:
			return idSpecified;
		case 2:
			return title;
		case 3:
			return entry;
		}	
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = Long.class;
			info.name = "id";
			break;
		case 1:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "idSpecified";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "title";
			break;
		// entry is declared as a vector type here, while getProperty returns the VectorfaqEntryE
		// object itself.
		case 3:
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "entry";
			break;
		}	
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
