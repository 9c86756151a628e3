/*
 * Sends confirmCardPurchase to the SOAP service and returns an appCardPurchaseConfirmResponse,
 * either directly or through an AsyncTask and a jdeferred promise. The instance is its own event
 * handler. onPreExecute notifies progress, a non-null result resolves the promise, and faults,
 * empty bodies and exceptions reject it with an Exception. The namespace is read from SoapSDKBase,
 * and the SOAP action differs depending on whether headers are passed.
 */
package com.belrirex.sdk.soap.calls.card;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appCardPurchaseConfirmRequest;
import com.FensaLio.WebServices.AppWS.appCardPurchaseConfirmResponse;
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

public class ConfirmCardPurchase implements
		com.FensaLio.WebServices.AppWS.IFensaLioEvents {
	/**
	 * Read from SoapSDKBase when the object is built. It is used for both the request element and
	 * the type mapping, so changing it before a call changes both.
	 */
	public String NAMESPACE = SoapSDKBase.server_namespace;
	public String url = "";
	public int timeOut = 60000;

	public IFensaLioEvents eventHandler;

	public ConfirmCardPurchase(){
		super();

		// Because the handler is this instance, even a direct blocking call reports its failures
		// into deferred.
		this.eventHandler = this;
	}

	/**
	 * Settles once, so each instance carries a single async call.
	 */
	private Deferred deferred = new DeferredObject();

	public Promise confirmCardPurchaseAsync(final appCardPurchaseConfirmRequest request) {
		return this.confirmCardPurchaseAsync(request, null);
	}


	public Promise confirmCardPurchaseAsync(		final appCardPurchaseConfirmRequest request,
												final List<HeaderProperty> headers) {

		// The task is queued by execute() and the promise is returned before the request runs.
		new AsyncTask<Void, Void, appCardPurchaseConfirmResponse>() {
			protected void onPreExecute() {
				eventHandler.FensaLioStartedRequest();
			}

			protected appCardPurchaseConfirmResponse doInBackground(
					Void... params) {
				return confirmCardPurchase(request,headers);
			}

			protected void onPostExecute(
					appCardPurchaseConfirmResponse result) {
				eventHandler.FensaLioEndedRequest();
				// A fault, an exception or an empty body has already rejected the promise from the
				// worker thread.
				if (result != null)
					eventHandler.FensaLioFinished("confirmCardPurchase",
							result);
			}
		}.execute();

		return this.deferred.promise();

	}

	public appCardPurchaseConfirmResponse confirmCardPurchase(
			appCardPurchaseConfirmRequest request) {
		return this.confirmCardPurchase(request, null);
	}

	public appCardPurchaseConfirmResponse confirmCardPurchase(
			appCardPurchaseConfirmRequest request,
			List<HeaderProperty> headers) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// Null fields of the request are left out of the written XML.
		envelope.skipNullProperties = true;

		SoapObject soapReq = new SoapObject(NAMESPACE, "confirmCardPurchase");

		// Binds the request element in NAMESPACE to appCardPurchaseConfirmRequest for
		// serialization.
		envelope.addMapping(NAMESPACE, "request",new appCardPurchaseConfirmRequest().getClass());
		soapReq.addProperty("request", request);

		envelope.setOutputSoapObject(soapReq);


		HttpTransportSE androidHttpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);

		try {
			// Without headers only the bare action name is sent
			if (headers != null)
				androidHttpsTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/confirmCardPurchaseRequest\"", envelope, headers);
			else
				androidHttpsTransport.call("\"confirmCardPurchaseRequest\"", envelope);
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			} else {
				SoapObject result = (SoapObject) retObj;
				// A body with two children builds the response from the first one only. A body
				// with zero children returns null after reporting the empty response.
				if (result.getPropertyCount() > 0) {
					SoapObject j = (SoapObject) result.getProperty(0);
					appCardPurchaseConfirmResponse resultVariable = new appCardPurchaseConfirmResponse(
							j);
					return resultVariable;
				} else if (this.eventHandler != null) {
					this.eventHandler.FensaLioFinishedWithException(new Exception("Empty confirmCardPurchase response"));
				}
			}
		} catch (Exception e) {
			// Cast, transport and parse errors reject the promise, then the method returns null.
			if (this.eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	public void FensaLioStartedRequest() {
		this.deferred.notify("Begin ConfirmCardPurchase");
	}

	public void FensaLioFinished(String methodName, Object Data) {
		this.deferred.resolve(Data);

	}

	public void FensaLioEndedRequest() {
	}

	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		// The fail callback receives the Exception itself, not a response object.
		this.deferred.reject(ex);
	}

}
