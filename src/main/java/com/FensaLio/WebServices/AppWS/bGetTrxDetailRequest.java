/*
 * Carries a transaction-detail request of a numeric transaction id, a transaction type and the
 * caller's session details. It is built from a ksoap2 SoapObject and exposed as three indexed
 * properties. The id is parsed from SoapPrimitive text or taken from any Number, the type is
 * copied as text, and the session sub-object goes to the userSessionDetails constructor.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTrxDetailRequest implements KvmSerializable{
	public long tranId;
	public String tranType;
	public userSessionDetails userSessionDetails;
	public bGetTrxDetailRequest(){};
	public bGetTrxDetailRequest(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("tranId"))
		{
			Object obj = soapObject.getProperty("tranId");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 // Text such as "4096" becomes 4096; non-numeric or out-of-range text makes
                 // Long.parseLong throw NumberFormatException out of the constructor.
                 tranId = Long.parseLong(j.toString());
            }
            else if (obj!= null && obj instanceof Number){

                // Any Number is accepted, so a Double of 7.9 is truncated to 7 by longValue.
                tranId = ((Number) obj).longValue();

            }

		}
		if (soapObject.hasProperty("tranType"))
		{
			Object obj = soapObject.getProperty("tranType");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 tranType = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                tranType = (String) obj;

            }

		}
		if (soapObject.hasProperty("userSessionDetails"))
		{
			SoapObject j =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(j);
		}
	}
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
		case 0:
			// The long is boxed to Long to fit the Object return; indexes outside 0 to 2 give
			// null.
			return tranId;
		case 1:
			return tranType;
		case 2:
			return userSessionDetails;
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
				info.type = Long.class;
				info.name = "tranId";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "tranType";
				break;
			case 2:
				info.type = userSessionDetails.class;
				info.name = "userSessionDetails";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
