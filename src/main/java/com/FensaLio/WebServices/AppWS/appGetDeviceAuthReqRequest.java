/*
 * Pairs a bDeviceAuthReqRequest body with apiCredentials as a two-property ksoap2 KvmSerializable.
 * Its constructor fills it from a parsed SoapObject, and it is serialized by index: position 0 is
 * the request and 1 the credentials, in both getProperty and getPropertyInfo.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class appGetDeviceAuthReqRequest implements KvmSerializable {
	public bDeviceAuthReqRequest request;
	public apiCredentials apiCredentials;

	public appGetDeviceAuthReqRequest() {
	}

	/**
	 * A null SoapObject returns early with both fields null; each child found must itself be a
	 * SoapObject or the cast fails with ClassCastException.
	 */
	public appGetDeviceAuthReqRequest(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("request")) {
			SoapObject property = (SoapObject) soapObject.getProperty("request");
			request = new bDeviceAuthReqRequest(property);
		}
		if (soapObject.hasProperty("apiCredentials")) {
			SoapObject property = (SoapObject) soapObject.getProperty("apiCredentials");
			apiCredentials = new apiCredentials(property);
		}
	}

	public java.lang.Object getProperty(int index) {
		switch (index) {
		case 0:
			return request;

		case 1:
			return apiCredentials;

		}
		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = bDeviceAuthReqRequest.class;
			info.name = "request";
			break;
		case 1:
			info.type = apiCredentials.class;
			info.name = "apiCredentials";
			break;
		default:
			break;
		}
	}

	public void setProperty(int index, java.lang.Object value) {
	}
}
