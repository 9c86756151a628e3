/*
 * Reads result fields from SOAP response objects by reflection, using their public responseCode,
 * responseDesc and nested response fields. isSuccessful compares the code with -1, the value
 * SoapHelper calls RESPONSE_CODE_SUCCESS. The text builders format a result as description, colon,
 * code, and return null when a field is missing.
 */
package com.belrirex.sdk.helper;

import com.belrirex.sdk.edge.processors.AuthProcessor;
import com.belrirex.sdk.edge.processors.TransactionProcessor;
import com.belrirex.sdk.soap.calls.Login;

import java.lang.reflect.Field;

import org.ksoap2.serialization.KvmSerializable;

public class ResponseHelper {
	public static boolean isSuccessful(KvmSerializable response) {
		try {
			// getField finds only public fields. A missing field, a non-String value or a null
			// response all land in the catch and yield false.
			Field responseCode = response.getClass().getField("responseCode");
			responseCode.setAccessible(true);
			if ("-1".equals((String) responseCode.get(response))) {
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public static String getFullResponseString(Object response) {

		String respText;

		// Overloads are chosen at compile time, so this branch serves callers holding an Object.
		// It uses the one-level getResponseString, never the nested lookup.
		if (response instanceof KvmSerializable) {
			respText = getResponseString((KvmSerializable) response);
		}
		else if (response instanceof AuthProcessor.AuthResponse)
			respText = response.toString();
		else if (response instanceof Exception)
			respText = ((Exception) response).getMessage();
		else if (response instanceof TransactionProcessor.TransactionResponse)
			respText = response.toString();
		else if (response instanceof Login.LoginResponse)
			respText = response.toString();
		else {
			respText = response.toString();
		}

		return respText;
	}

	public static String getResponseString(KvmSerializable response) {
		try {
			Field responseCode = response.getClass().getField("responseCode");
			Field responseDesc = response.getClass().getField("responseDesc");
			responseCode.setAccessible(true);
			responseDesc.setAccessible(true);
			// For code -1 and description OK this yields OK : -1.
			return responseDesc.get(response) + " : " + responseCode.get(response);
		} catch (Exception e) {
			return null;
		}
	}
	public static String getFullResponseString(KvmSerializable response) {
		try {
			Field responseCode = response.getClass().getField("responseCode");
			Field responseDesc = response.getClass().getField("responseDesc");
			Field responseResp = response.getClass().getField("response");
			responseCode.setAccessible(true);
			responseDesc.setAccessible(true);
			responseResp.setAccessible(true);
			// The nested response is tried first. If it is null or lacks the fields, the outer
			// fields are used; if it is of another type, the failed cast makes the method return
			// null.
			String resp = getResponseString((KvmSerializable)responseResp.get(response));
			if (resp != null)
				return resp;
			return responseDesc.get(response) + " : " + responseCode.get(response);
		} catch (Exception e) {
			return null;
		}
	}
}
