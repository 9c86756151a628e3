/*
 * Sends setDeviceAuthCompletion as a SOAP request on an AsyncTask and exposes the outcome as a
 * jdeferred promise. The constructor makes the object its own event handler. The started event
 * becomes a progress notification, a parsed response resolves the promise on the UI thread, and a
 * failure rejects it from the worker thread. The worker builds a SOAP 1.0 envelope, posts it
 * through the transport from SoapSDKBase and reads the first child of the reply body.
 */
package com.belrirex.sdk.soap.calls.auth;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appSetDeviceAuthCompletionRequest;
import com.FensaLio.WebServices.AppWS.appSetDeviceAuthCompletionResponse;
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

public class SetDeviceAuthCompletion implements
		com.FensaLio.WebServices.AppWS.IFensaLioEvents {

	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;

	public IFensaLioEvents eventHandler;

	/**
	 * A DeferredObject settles once, so each instance carries a single async call.
	 */
	private Deferred deferred = new DeferredObject();


	public SetDeviceAuthCompletion(){
		super();

		// Registering itself routes every result and failure into deferred, so the returned
		// promise always settles once the task finishes, unless eventHandler is replaced
		// afterwards.
		this.eventHandler = this;
	}

	/**
	 * This is the only public entry point. The header overload and both blocking methods are
	 * private, so requests are always sent without extra HTTP headers.
	 */
	public Promise setDeviceAuthCompletionAsync(final appSetDeviceAuthCompletionRequest request){

		return this.setDeviceAuthCompletionAsync(request, null);

	}

	private Promise setDeviceAuthCompletionAsync(
			final appSetDeviceAuthCompletionRequest request,
			final List<HeaderProperty> headers) {

		new AsyncTask<Void, Void, appSetDeviceAuthCompletionResponse>() {
			protected void onPreExecute() {
				eventHandler.FensaLioStartedRequest();
			}
			protected appSetDeviceAuthCompletionResponse doInBackground(Void... params) {
				return setDeviceAuthCompletion(request,headers);
			}
			protected void onPostExecute(appSetDeviceAuthCompletionResponse result) {
				eventHandler.FensaLioEndedRequest();
				if (result!=null)
					eventHandler.FensaLioFinished("setDeviceAuthCompletion",result);
			}
		}.execute();

		return this.deferred.promise();
	}

	private appSetDeviceAuthCompletionResponse setDeviceAuthCompletion(
			appSetDeviceAuthCompletionRequest request) {
		return this.setDeviceAuthCompletion(request, null);
	}

	private appSetDeviceAuthCompletionResponse setDeviceAuthCompletion(
			appSetDeviceAuthCompletionRequest request, List<HeaderProperty> headers) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// skipNullProperties drops the request's null fields from the written XML.
		envelope.skipNullProperties = true;

		// The element name and namespace must match the service operation, and the mapping below
		// registers the same namespace.
		SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "setDeviceAuthCompletion");

		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",
				new appSetDeviceAuthCompletionRequest().getClass());
		soapReq.addProperty("request", request);

		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE androidHttpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);

		try {
			// The SOAP action string includes its surrounding double quotes.
			if (headers != null)
				androidHttpsTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/setDeviceAuthCompletionRequest\"", envelope, headers);
			else
				androidHttpsTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/setDeviceAuthCompletionRequest\"", envelope);
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			} else {
				// A body that is not a SoapObject throws ClassCastException, and the catch below
				// reports it.
				SoapObject result = (SoapObject) retObj;
				// Only the first child of the body is used. An empty body returns null and is
				// reported as an exception.
				if (result.getPropertyCount() > 0) {
					SoapObject j = (SoapObject) result.getProperty(0);
					appSetDeviceAuthCompletionResponse resultVariable = new appSetDeviceAuthCompletionResponse(j);
					return resultVariable;
				} else if (this.eventHandler != null) {
					this.eventHandler.FensaLioFinishedWithException(new Exception("Empty setDeviceAuthCompletion response"));
				}
			}
		} catch (Exception e) {
			// Exceptions raised on the worker thread reject the promise from that thread.
			if (this.eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	public void FensaLioStartedRequest() {
		this.deferred.notify("Begin setDeviceAuthCompletionSoap");
	}

	public void FensaLioFinished(String methodName, Object Data) {
		this.deferred.resolve(Data);

	}

	public void FensaLioEndedRequest() {
	}

	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		// Rejects with the exception itself. Its message is the faultstring, the empty-body text,
		// or the message of the caught exception.
		this.deferred.reject(ex);
	}
}
