/*
 * Fetches a user's details over SOAP, passes them to UserHelper, and returns them either directly
 * or through a promise. The synchronous call sends the request and wraps the first body property.
 * Faults, empty bodies and exceptions go to eventHandler, by default this object, which rejects
 * the deferred. The async form runs that call on an AsyncTask. When both the outer and inner
 * response codes are "-1", it saves the user fields before resolving; otherwise it rejects with
 * the matching description.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.WS_Enums;
import com.FensaLio.WebServices.AppWS.appGetUserDetailsRequest;
import com.FensaLio.WebServices.AppWS.appGetUserDetailsResponse;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.UserHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetUserDetails implements IFensaLioEvents {
	public WS_Enums.SoapProtocolVersion soapVersion;
	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;
	public int deferredTimeout = 15000;
	public IFensaLioEvents eventHandler;

	public GetUserDetails() {
		this.eventHandler = this;
	}

	/**
	 * Takes seconds and stores milliseconds, so 30 becomes 30000. The value is read when the
	 * transport is created, so it affects only later calls.
	 */
	public void setTimeOut(int seconds) {
		this.timeOut = (seconds * 1000);
	}
	
	/**
	 * Built during field initialization. deferredTimeout is declared earlier and is already set,
	 * so this receives 15000. Later changes to deferredTimeout do not reach it.
	 */
	DeferredObject deferred = new TimedDeferred(deferredTimeout, "GetUserDetails");

	public org.jdeferred.Promise getUserDetailsAsync(final appGetUserDetailsRequest request) {
		return getUserDetailsAsync(request, null);
	}
	
	public org.jdeferred.Promise getUserDetailsAsync(final appGetUserDetailsRequest request, final List<HeaderProperty> headers) {
		
		
		AsyncTask<Void, Void, appGetUserDetailsResponse> task = new AsyncTask<Void, Void, appGetUserDetailsResponse>() {
			@Override
			protected void onPreExecute() {
				GetUserDetails.this.eventHandler.FensaLioStartedRequest();
			}

			@Override
			protected appGetUserDetailsResponse doInBackground(Void... arg0) {
				return GetUserDetails.this.getUserDetails(request, headers);
			}

			@Override
			protected void onPostExecute(appGetUserDetailsResponse result) {
				GetUserDetails.this.eventHandler.FensaLioEndedRequest();
				// A null result needs no handling here: whenever eventHandler is set, every path
				// that leaves the response null has already reported a failure.
				if (result != null)
				{
					// The outer and inner codes are checked separately, and each failure rejects
					// with its own description.
					if(result.responseCode.equals("-1"))
					{
						if(result.response.responseCode.equals("-1"))
						{
							// The user fields go to the UserHelper setters with the application
							// context before resolving, so they are passed on before any done
							// callback runs.
							UserHelper.setEmail(result.response.userDetails.email, EmergeSDK.getApplicationContext());
							UserHelper.setMobile(result.response.userDetails.mobileNumber, EmergeSDK.getApplicationContext());
							UserHelper.setFirstName(result.response.userDetails.name, EmergeSDK.getApplicationContext());
							UserHelper.setSurname(result.response.userDetails.surname, EmergeSDK.getApplicationContext());	
							UserHelper.setMerchantId(result.response.userDetails.merchant.id, EmergeSDK.getApplicationContext());
							GetUserDetails.this.eventHandler.FensaLioFinished("getUserDetails", result);
						}
						else
							GetUserDetails.this.eventHandler.FensaLioFinishedWithException(new Exception(result.response.responseDesc));
					}
					else
						GetUserDetails.this.eventHandler.FensaLioFinishedWithException(new Exception(result.responseDesc));
				}
			}
		};
		task.execute();
		
		return deferred.promise();
	}

	public appGetUserDetailsResponse getUserDetails(final appGetUserDetailsRequest request)
	{
		return getUserDetails(request, null);
	}
	
	public appGetUserDetailsResponse getUserDetails(final appGetUserDetailsRequest request, final List<HeaderProperty> headers) {
		HttpTransportSE ht = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// Properties left null in the request are omitted from the outgoing envelope.
		envelope.skipNullProperties = true;

		appGetUserDetailsResponse response = null;
		SoapObject request1 = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getUserDetails");
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",
				new appGetUserDetailsRequest().getClass());
		request1.addProperty("request", request);
		envelope.setOutputSoapObject(request1);

		// The transport receives timeOut in milliseconds, as set here or by setTimeOut.
		ht = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
		try {

			if(headers != null)
				ht.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getUserDetailsRequest\"", envelope, headers);
			else
				ht.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getUserDetailsRequest\"", envelope);

			Object retObj = envelope.bodyIn;
			if ((retObj instanceof SoapFault)) {
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			} else {
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {
					Object obj = result.getProperty(0);
					response = new appGetUserDetailsResponse((SoapObject) obj);
				} else if (this.eventHandler != null) {
					this.eventHandler.FensaLioFinishedWithException(new Exception("Empty getUserDetails response"));
				}
			}
		} catch (Exception e) {
			// On the background thread this rejects the deferred before onPostExecute receives
			// null.
			if (this.eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return response;
	}

	public void FensaLioStartedRequest() {
		this.deferred.notify("Begin getUserDetails SOAP");
	}

	public void FensaLioFinished(String methodName, Object Data) {
		this.deferred.resolve(Data);
	}
	
	public void FensaLioFinishedWithException(Exception e) {
		this.deferred.reject(e);
	}

	@Override
	public void FensaLioEndedRequest() {
		
	}
}
