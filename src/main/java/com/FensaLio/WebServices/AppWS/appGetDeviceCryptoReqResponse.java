/*
 * Holds a bDeviceCryptoReqResponse body plus responseCode and responseDesc text as a
 * three-property ksoap2 KvmSerializable. The constructor fills only the fields whose elements
 * exist in the parsed SoapObject. The serializer reads indices 0 to 2 through getPropertyInfo and
 * getProperty, which must keep the same order.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("all")
public class appGetDeviceCryptoReqResponse implements KvmSerializable {
	public bDeviceCryptoReqResponse response;
	public String responseCode;
	public String responseDesc;

	public appGetDeviceCryptoReqResponse() {
	}

	/**
	 * Null input returns at once, leaving every field null.
	 */
	public appGetDeviceCryptoReqResponse(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("response")) {
			SoapObject property = (SoapObject) soapObject.getProperty("response");
			// The response child is converted into its typed form; a value that is not a
			// SoapObject makes this cast throw ClassCastException.
			response = new bDeviceCryptoReqResponse(property);
		}
		if (soapObject.hasProperty("responseCode")) {
			// Text arrives either as a SoapPrimitive, stored via toString, or as a String;
			// anything else, including null, leaves responseCode null.
			java.lang.Object obj = soapObject.getProperty("responseCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive primitive = (SoapPrimitive) obj;
				responseCode = primitive.toString();
			} else if (obj != null && obj instanceof String) {
				responseCode = (String) obj;
			}
		}
		if (soapObject.hasProperty("responseDesc")) {
			java.lang.Object obj = soapObject.getProperty("responseDesc");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive primitive = (SoapPrimitive) obj;
				responseDesc = primitive.toString();
			} else if (obj != null && obj instanceof String) {
				responseDesc = (String) obj;
			}
		}
	}

	public java.lang.Object getProperty(int index) {
		switch (index) {
		case 0:
			return response;

		case 1:
			return responseCode;

		case 2:
			return responseDesc;

		}
		// Indices other than 0 to 2 give null.
		return null;
	}

	public int getPropertyCount() {
		return 3;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = bDeviceCryptoReqResponse.class;
			info.name = "response";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseCode";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "responseDesc";
			break;
		default:
			break;
		}
	}

	public void setProperty(int index, java.lang.Object value) {
	}
}
