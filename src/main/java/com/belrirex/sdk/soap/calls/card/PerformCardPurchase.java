/*
 * Sends performCardPurchase to the SOAP service and returns an appCardPurchaseResponse, either by
 * a blocking call or through an AsyncTask that settles a jdeferred promise. Because it is its own
 * event handler, the instance turns the started event into a progress notification, a parsed
 * response into resolution and failures into rejection with the exception. Each async stage writes
 * a debug line through LoggerHelper.
 */
package com.belrirex.sdk.soap.calls.card;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appCardPurchaseRequest;
import com.FensaLio.WebServices.AppWS.appCardPurchaseResponse;
import com.belrirex.sdk.helper.LoggerHelper;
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

/**
 * Calls performCardPurchase in a synchronous or asynchronous manner
 */
public class PerformCardPurchase implements
		com.FensaLio.WebServices.AppWS.IFensaLioEvents {

	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;

	public IFensaLioEvents eventHandler;

	public PerformCardPurchase() {
		super();

		// With the handler set to this, failures from both the async and the blocking path reach
		// deferred.
		this.eventHandler = this;

	}

	/**
	 * A DeferredObject settles once, so a second async call on the same instance cannot settle it
	 * again.
	 */
	private Deferred deferred = new DeferredObject();

	public Promise performCardPurchaseAsync(
			final appCardPurchaseRequest request) {
		LoggerHelper.logDebug("PerformCardPurchase","Entry to performCardPurchaseAsync");
		return this.performCardPurchaseAsync(request, null);
	}

	public Promise performCardPurchaseAsync(
			final appCardPurchaseRequest request,
			final List<HeaderProperty> headers) {

		// onPreExecute and onPostExecute run on the UI thread, and performCardPurchase runs on the
		// worker thread.
		new AsyncTask<Void, Void, appCardPurchaseResponse>() {
			protected void onPreExecute() {
				LoggerHelper.logDebug("PerformCardPurchase","onPreExecute");
				eventHandler.FensaLioStartedRequest();
			}

			protected appCardPurchaseResponse doInBackground(Void... params) {
				LoggerHelper.logDebug("PerformCardPurchase","appCardPurchaseResponse doInBackground");
				return performCardPurchase(request, headers);
			}

			protected void onPostExecute(appCardPurchaseResponse result) {
				LoggerHelper.logDebug("PerformCardPurchase","onPostExecute");
				eventHandler.FensaLioEndedRequest();
				// A null result means the call failed or the body was empty. Both were already
				// rejected from the worker thread.
				if (result != null)
					eventHandler.FensaLioFinished("performCardPurchase",result);
			}
		}.execute();

		// Logged right after execute() queues the task, so the request has usually not finished
		// yet.
		LoggerHelper.logDebug("PerformCardPurchase","before return deferred.promise()");
		return this.deferred.promise();

	}

	public appCardPurchaseResponse performCardPurchase(
			appCardPurchaseRequest request) {
		return this.performCardPurchase(request, null);
	}

	public appCardPurchaseResponse performCardPurchase(
			appCardPurchaseRequest request, List<HeaderProperty> headers) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// Null fields of the request are omitted from the XML.
		envelope.skipNullProperties = true;

		SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performCardPurchase");

		// Registers appCardPurchaseRequest as the type of the request element in this namespace.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",new appCardPurchaseRequest().getClass());
		soapReq.addProperty("request", request);

		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE androidHttpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);

		try {
			if (headers != null)
				androidHttpsTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/performCardPurchaseRequest\"", envelope, headers);
			else
				androidHttpsTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/performCardPurchaseRequest\"", envelope);
			// After call returns, bodyIn holds either a SoapFault or the parsed body.
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (this.eventHandler != null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			} else {
				SoapObject result = (SoapObject) retObj;
				// Only child 0 is read. A body with zero children reports "Empty
				// performCardPurchase response" and returns null.
				if (result.getPropertyCount() > 0) {
					SoapObject j = (SoapObject) result.getProperty(0);
					appCardPurchaseResponse resultVariable = new appCardPurchaseResponse(j);
					return resultVariable;
				} else if (this.eventHandler != null) {
					this.eventHandler.FensaLioFinishedWithException(new Exception("Empty performCardPurchase response"));
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed cast of the body, is reported and printed, and the
			// method then returns null.
			if (this.eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		// This is reached after a fault, after an exception, or when the body is empty. All three
		// are reported to eventHandler.
		LoggerHelper.logDebug("PerformCardPurchase","before return null");
		return null;
	}

	public void FensaLioStartedRequest() {
		this.deferred.notify("Begin PerformCardPurchase");
	}

	public void FensaLioFinished(String methodName, Object Data) {
		this.deferred.resolve(Data);
	}

	public void FensaLioEndedRequest() {
	}

	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		// Rejects with the exception itself, so callers read its message for the faultstring or
		// the empty-body text.
		this.deferred.reject(ex);
	}


}
