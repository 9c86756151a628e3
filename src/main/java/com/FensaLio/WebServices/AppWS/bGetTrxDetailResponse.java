/*
 * Holds a transaction-detail reply: a nested trxDetailRecord plus a response code and description,
 * built from a ksoap2 SoapObject and exposed as three indexed properties. The nested record is
 * made from the trxDetail sub-object. The two strings come from SoapPrimitive text or plain String
 * values, staying null when absent or of another type.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class bGetTrxDetailResponse implements KvmSerializable{
	public trxDetailRecord trxDetail;
	public String responseCode;
	public String responseDesc;
	public bGetTrxDetailResponse(){};
	public bGetTrxDetailResponse(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("trxDetail"))
		{
			// The entry is cast to SoapObject without checking, so a primitive value throws
			// ClassCastException and the two strings after it are not read; null is passed to the
			// trxDetailRecord constructor as null.
			SoapObject j =(SoapObject)soapObject.getProperty("trxDetail");
			trxDetail = new trxDetailRecord(j);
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
		// Same index order as getPropertyInfo; an index other than 0, 1 or 2 returns null.
		switch(index)
		{
		case 0:
			return trxDetail;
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
				// Declares index 0 with the record class rather than a string type, matching the
				// trxDetailRecord field returned at that index.
				info.type = trxDetailRecord.class;
				info.name = "trxDetail";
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
