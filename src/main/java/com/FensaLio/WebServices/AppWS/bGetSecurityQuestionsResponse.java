/*
 * Holds a security-questions reply: a list wrapper of questions plus a response code and
 * description, read from a ksoap2 SoapObject and exposed as three indexed properties. The list is
 * built by passing the securityQuestions sub-object to the VectorsecurityQuestionE constructor.
 * The two strings come from SoapPrimitive text or plain String values.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetSecurityQuestionsResponse implements KvmSerializable{
	public VectorsecurityQuestionE securityQuestions;
	public String responseCode;
	public String responseDesc;
	public bGetSecurityQuestionsResponse(){};
	public bGetSecurityQuestionsResponse(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("securityQuestions"))
		{
			// Cast directly to SoapObject, so a non-object entry throws ClassCastException and
			// stops the remaining fields from being read; a null entry is passed on as null.
			SoapObject j =(SoapObject)soapObject.getProperty("securityQuestions");
			securityQuestions = new VectorsecurityQuestionE(j);
		}
		if (soapObject.hasProperty("responseCode"))
		{
			Object obj = soapObject.getProperty("responseCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 responseCode = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                responseCode = (String) obj;

            }

		}
		if (soapObject.hasProperty("responseDesc"))
		{
			Object obj = soapObject.getProperty("responseDesc");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 responseDesc = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                responseDesc = (String) obj;

            }

		}
	}
	@Override
	public Object getProperty(int index) {
		// Index order matches getPropertyInfo; anything outside 0 to 2 returns null.
		switch(index)
		{
		case 0:
			return securityQuestions;
		case 1:
			return responseCode;
		case 2:
			return responseDesc;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
			case 0:
				// Index 0 is declared with ksoap2's vector type, while getProperty returns the
				// VectorsecurityQuestionE field itself.
				info.type = PropertyInfo.VECTOR_CLASS;
				info.name = "securityQuestions";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseCode";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "responseDesc";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}
}
