/*
 * Turns a SOAP object for one FAQ entry into id, idSpecified, question and answer fields and
 * reports them to ksoap2 by index. Each field is set only when the property exists and holds
 * either a SoapPrimitive or a value already of the field's type; otherwise the field keeps its
 * default. getProperty and getPropertyInfo share the index order 0 id, 1 idSpecified, 2 question,
 * 3 answer, and that order must match the count of 4.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class faqEntryE implements KvmSerializable
{
	public long id;
	public boolean idSpecified;
	public String question;
	public String answer;
	
	public faqEntryE(){}
	
	public faqEntryE(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		
		if (soapObject.hasProperty("id"))
		{
			Object obj = soapObject.getProperty("id");
			// Text such as "7" parses to 7, while text that is not a whole number in the long
			// range throws NumberFormatException from the constructor.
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
			// Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" gives
			// true and "1" or "yes" give false.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				idSpecified = Boolean.parseBoolean(primitive.toString());
			}
			else if (obj!= null && obj instanceof Boolean){
				idSpecified = (boolean) obj;
			}			
		}
		if (soapObject.hasProperty("question"))
		{
			Object obj = soapObject.getProperty("question");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				question = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				question = (String) obj;
			}			
		}
		if (soapObject.hasProperty("answer"))
		{
			Object obj = soapObject.getProperty("answer");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive primitive =(SoapPrimitive) obj;
				answer = primitive.toString();
			}
			else if (obj!= null && obj instanceof String){
				answer = (String) obj;
			}			
		}		
	}
	@Override
	public Object getProperty(int index) {
		// id and idSpecified are returned boxed, and an index outside 0 to 3 returns null.
		switch(index){
		case 0:
			return id;
		case 1:
			return idSpecified;
		case 2:
			return question;
		case 3:
			return answer;
		}	
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Only type and name are filled in, and an index outside 0 to 3 leaves info as the caller
		// passed it.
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
			info.name = "question";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "answer";
			break;
		}	
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
