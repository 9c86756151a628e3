/*
 * Pairs a bDeviceCryptoReqRequest body with apiCredentials as a two-property ksoap2
 * KvmSerializable. It is built from a parsed SoapObject and written back by index through
 * getPropertyCount, getPropertyInfo and getProperty.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class appGetDeviceCryptoReqRequest implements KvmSerializable {
	public bDeviceCryptoReqRequest request;
	public apiCredentials apiCredentials;

	public appGetDeviceCryptoReqRequest() {
	}

	/**
	 * Null input leaves both fields null, and so does any missing child; a present child that is
	 * not a SoapObject makes its cast throw ClassCastException.
	 */
	public appGetDeviceCryptoReqRequest(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("request")) {
			SoapObject property = (SoapObject) soapObject.getProperty("request");
			request = new bDeviceCryptoReqRequest(property);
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

	/**
	 * Index 0 describes the request and 1 the credentials, the same order getProperty uses; other
	 * indices leave info unchanged.
	 */
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = bDeviceCryptoReqRequest.class;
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
