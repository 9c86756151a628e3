/*
 * Carries a receipt-detail request made of a transaction reference plus the caller's session
 * details. It can be built from a ksoap2 SoapObject and is exposed to the serializer as two
 * indexed properties, 0 for uniqueTranRef and 1 for userSessionDetails.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetReceiptDetailForUserRequest implements KvmSerializable{
	public String uniqueTranRef;
	public userSessionDetails userSessionDetails;
	public bGetReceiptDetailForUserRequest(){};
	public bGetReceiptDetailForUserRequest(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("uniqueTranRef"))
		{
			Object obj = soapObject.getProperty("uniqueTranRef");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive j =(SoapPrimitive) obj;
                 uniqueTranRef = j.toString();
            }
            else if (obj!= null && obj instanceof String){

                uniqueTranRef = (String) obj;

            }

		}
		if (soapObject.hasProperty("userSessionDetails"))
		{
			// The value is cast straight to SoapObject, so a primitive here throws
			// ClassCastException; a null value passes the cast and is handed to the
			// userSessionDetails constructor as null.
			SoapObject j =(SoapObject)soapObject.getProperty("userSessionDetails");
			userSessionDetails = new userSessionDetails(j);
		}
	}
	@Override
	public Object getProperty(int index) {
		// Any index other than 0 or 1 returns null, matching the count of 2.
		switch(index)
		{
		case 0:
			return uniqueTranRef;
		case 1:
			return userSessionDetails;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "uniqueTranRef";
				break;
			case 1:
				info.type = userSessionDetails.class;
				info.name = "userSessionDetails";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		
	}

}
