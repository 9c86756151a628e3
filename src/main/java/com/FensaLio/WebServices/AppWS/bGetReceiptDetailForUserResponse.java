/*
 * Holds a receipt-detail reply: a nested receiptDetailRecord plus a response code and description,
 * filled from a ksoap2 SoapObject and read back by the serializer through three indexed
 * properties. The constructor builds the nested record from the sub-object. It copies the two
 * strings from either SoapPrimitive text or plain String values, leaving absent or other-typed
 * entries null.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetReceiptDetailForUserResponse implements KvmSerializable{
	public receiptDetailRecord receiptDetail;
	public String responseCode;
	public String responseDesc;
	public bGetReceiptDetailForUserResponse(){};
	public bGetReceiptDetailForUserResponse(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("receiptDetail"))
		{
			// Cast without a type check, so the receiptDetail entry must be a SoapObject or null;
			// anything else throws ClassCastException before responseCode and responseDesc are
			// read.
			SoapObject j =(SoapObject)soapObject.getProperty("receiptDetail");
			receiptDetail = new receiptDetailRecord(j);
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
		// Indexes 0 to 2 follow the order declared in getPropertyInfo; other indexes return null.
		switch(index)
		{
		case 0:
			return receiptDetail;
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
				// Declared with the record class rather than a string type, so index 0 is
				// described to the serializer as a nested object.
				info.type = receiptDetailRecord.class;
				info.name = "receiptDetail";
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
