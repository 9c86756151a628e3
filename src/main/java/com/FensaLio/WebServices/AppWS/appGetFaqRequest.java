/*
 * Pairs a bGetFaqRequest body with apiCredentials as a two-property ksoap2 KvmSerializable. Its
 * constructor reads a parsed SoapObject, and the serializer reads getPropertyCount, then
 * getPropertyInfo and getProperty for indices 0 and 1.
 */
package com.FensaLio.WebServices.AppWS;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class appGetFaqRequest implements KvmSerializable {
	public bGetFaqRequest request;
	public apiCredentials apiCredentials;

	public appGetFaqRequest() {
	}

	/**
	 * Null input or a missing child leaves the matching field null; a present child must be a
	 * SoapObject or the cast throws ClassCastException.
	 */
	public appGetFaqRequest(SoapObject soapObject) {
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("request")) {
			SoapObject property = (SoapObject) soapObject.getProperty("request");
			request = new bGetFaqRequest(property);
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
		// Any index other than 0 or 1 returns null.
		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = bGetFaqRequest.class;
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
