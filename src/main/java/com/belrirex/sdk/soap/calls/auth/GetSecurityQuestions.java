/*
 * Sends the getSecurityQuestions SOAP request and turns the reply into an
 * appGetSecurityQuestionsResponse, either by a blocking call or on an AsyncTask that returns a
 * jdeferred promise. The async path raises started and ended events on the UI thread around a
 * worker thread that runs the blocking call. The blocking call reports faults, empty bodies and
 * exceptions to eventHandler itself and returns null, so onPostExecute passes on only a non-null
 * response. The class also implements the event interface and maps those events onto its own
 * deferred, and the returned promise reflects that deferred.
 */
package com.belrirex.sdk.soap.calls.auth;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetSecurityQuestionsRequest;
import com.FensaLio.WebServices.AppWS.appGetSecurityQuestionsResponse;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetSecurityQuestions implements
		com.FensaLio.WebServices.AppWS.IFensaLioEvents {
	/**
	 * Receives the start, end, result and failure events. No constructor sets it, so it stays null
	 * until the caller assigns it. The deferred is settled only when this points at this instance
	 * or passes the events on to it.
	 */
	public IFensaLioEvents eventHandler;

	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;

	/**
	 * A DeferredObject settles once, so one instance serves one async call. FensaLioFinished
	 * resolves it and FensaLioFinishedWithException rejects it.
	 */
	private Deferred deferred = new DeferredObject();

	public Promise getSecurityQuestionsAsync(
			final appGetSecurityQuestionsRequest request) throws Exception {
		// Only this overload checks the handler. The two-argument form calls eventHandler in
		// onPreExecute without a check.
		if (eventHandler == null)
			throw new Exception("Async Methods Requires IFensaLioEvents");

		return this.getSecurityQuestionsAsync(request, null);
	}

	public Promise getSecurityQuestionsAsync(
			final appGetSecurityQuestionsRequest request,
			final List<HeaderProperty> headers) throws Exception {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker.
		// The promise is returned at once, before the request is sent.
		new AsyncTask<Void, Void, appGetSecurityQuestionsResponse>() {
			protected void onPreExecute() {
				eventHandler.FensaLioStartedRequest();
			}

			protected appGetSecurityQuestionsResponse doInBackground(
					Void... params) {
				return getSecurityQuestions(request, headers);
			}

			protected void onPostExecute(
					appGetSecurityQuestionsResponse result) {
				eventHandler.FensaLioEndedRequest();
				// A null result follows a fault, an exception or an empty body. All three were
				// already reported from the worker thread, so only a real response
				// resolves the promise, and it does so on the UI thread.
				if (result != null)
					eventHandler.FensaLioFinished("getSecurityQuestions",
							result);
			}
		}.execute();

		return this.deferred.promise();
	}

	public appGetSecurityQuestionsResponse getSecurityQuestions(
			appGetSecurityQuestionsRequest request) {
		return this.getSecurityQuestions(request, null);
	}

	public appGetSecurityQuestionsResponse getSecurityQuestions(
			appGetSecurityQuestionsRequest request, List<HeaderProperty> headers) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// implicitTypes leaves xsi:type attributes out of the written XML.
		envelope.implicitTypes = true;
		envelope.dotNet = false;

		SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/",
				"getSecurityQuestions");

		// Maps the request element in this namespace to appGetSecurityQuestionsRequest, so the
		// request object is serialized through that class.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",
				new appGetSecurityQuestionsRequest().getClass());
		soapReq.addProperty("request", request);

		envelope.setOutputSoapObject(soapReq);
		HttpTransportSE androidHttpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);

		try {
			if (headers != null)
				androidHttpsTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getSecurityQuestionsRequest", envelope, headers);
			else
				androidHttpsTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getSecurityQuestionsRequest", envelope);

			Object retObj = envelope.bodyIn;
			// A SOAP fault is reported with its faultstring and then falls through to return null.
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			} else {
				SoapObject result = (SoapObject) retObj;
				// Only the first child of the body is read as the response. An empty body returns
				// null and is reported as an exception.
				if (result.getPropertyCount() > 0) {
					SoapObject j = (SoapObject) result.getProperty(0);
					appGetSecurityQuestionsResponse resultVariable = new appGetSecurityQuestionsResponse(
							j);
					return resultVariable;
				} else if (this.eventHandler != null) {
					this.eventHandler.FensaLioFinishedWithException(new Exception("Empty getSecurityQuestions response"));
				}
			}
		} catch (Exception e) {
			// Transport, parsing and cast errors land here. With no handler, the printed stack
			// trace is the only record.
			if (this.eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	    public void FensaLioStartedRequest()
	    {
	    	this.deferred.notify("Begin GetSecurityQuestions");
	    }


	    public void FensaLioFinished(String methodName, Object Data)
	    {
		   
	     	this.deferred.resolve(Data);
	         
	     }


		@Override
		public void FensaLioFinishedWithException(Exception ex) {
			// Rejects with a response object instead of the exception, with ex.toString() in
			// responseDesc. For example, an empty body yields "java.lang.Exception: Empty
			// getSecurityQuestions response".
			com.FensaLio.WebServices.AppWS.appGetSecurityQuestionsResponse rtn = new com.FensaLio.WebServices.AppWS.appGetSecurityQuestionsResponse();
			rtn.responseDesc = ex.toString();
	        this.deferred.reject(rtn);
			
		}

		@Override
		public void FensaLioEndedRequest() {
		}


}
