/*
 * Runs the sendPaymentAdvice SOAP operation either synchronously or through an Android AsyncTask
 * whose outcome settles a jdeferred Promise. onPreExecute notifies progress, doInBackground
 * performs the call, and onPostExecute resolves with the parsed response, while faults and
 * exceptions reject through FensaLioFinishedWithException from the background thread. With
 * transport debugging on, the raw response is logged after each call. The deferred field is
 * replaced by every async call and read by the callbacks, so one instance should run one request
 * at a time.
 */
package com.jalvenix.services;

import android.os.AsyncTask;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.belrirex.sdk.helper.LoggerHelper;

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

@SuppressWarnings("all")
public  class SendPaymentAdvice implements IFensaLioEvents
{
	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;
	public  com.FensaLio.WebServices.AppWS.WS_Enums.SoapProtocolVersion soapVersion;
	/**
	 * Defaults to this object, whose callbacks notify, resolve and reject the current deferred;
	 * another handler would leave the promise pending unless the result is null.
	 */
	public  IFensaLioEvents eventHandler = this;   // Event Handler
	Deferred deferred = new DeferredObject<>();

	public Promise sendPaymentAdviceAsync(final appSendPaymentAdviceRequest request)
	{
		return sendPaymentAdviceAsync(request,null);
	}
	public Promise sendPaymentAdviceAsync(final appSendPaymentAdviceRequest request, final List<HeaderProperty> headers)
	{
       deferred = new DeferredObject<>();
       new AsyncTask<Void, Void, appSendPaymentAdviceResponse>() {

		@Override
		protected void onPreExecute() {
			eventHandler.FensaLioStartedRequest();			
		}

		@Override
		protected appSendPaymentAdviceResponse doInBackground(Void... params) {
			return sendPaymentAdvice(request, headers);
		}

		@Override
		protected void onPostExecute(appSendPaymentAdviceResponse result) {
			eventHandler.FensaLioEndedRequest();
			// Rejection for faults and exceptions happens on the background thread. A response
			// body with no properties returns null here and resolves the promise with null.
			if (result != null)
				eventHandler.FensaLioFinished("SendPaymentAdvice", result);
			else if (deferred.isPending())
				deferred.resolve(null);
		}

        }.execute();
        // The promise is returned at once and settles only after the background call ends.
        return deferred.promise();
	}   
	// Synchronous Request
	public appSendPaymentAdviceResponse sendPaymentAdvice(appSendPaymentAdviceRequest request)
	{
		return  sendPaymentAdvice(request,null);
	}	
	public  appSendPaymentAdviceResponse sendPaymentAdvice(appSendPaymentAdviceRequest request, List<HeaderProperty> headers)
	{
        Log.d("SendPaymentAdvice", "start");

		SoapObject Request = null;
		// Same envelope setup as SendDebts: VER10, no xsi:type attributes, and null fields
		// skipped.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes = true;			
		envelope.dotNet = false;
        envelope.skipNullProperties = true;

		Request = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "sendPaymentAdvice");
        // Registers appSendPaymentAdviceRequest for the request element in this namespace.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appSendPaymentAdviceRequest().getClass());
        Request.addProperty("request",request);

		envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		// debug makes HttpTransportSE keep requestDump and responseDump, and the logging below
		// reads responseDump.
		androidHttpTransport.debug = true;
		try {
			if (headers!=null)
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/sendPaymentAdviceRequest\"", envelope, headers);
			else
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/sendPaymentAdviceRequest\"", envelope);

			// The request dump carries the API credentials, so only the response is logged
			LoggerHelper.logInfo("SendPaymentAdvice",androidHttpTransport.responseDump);

			// A fault rejects with its faultstring as the message; otherwise the body's first
			// child becomes the response, and an empty body returns null.
			Object obj = envelope.bodyIn;
			if (obj instanceof SoapFault)
			{
				SoapFault fault = (SoapFault) obj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject) obj;
				if(result.getPropertyCount()>0)
				{
					Object j = result.getProperty(0);
					return new appSendPaymentAdviceResponse((SoapObject) j);
				}
			}
		} catch (Exception e) {
			// Network errors, timeouts and a body that is not a SoapObject all end up here, since
			// the ClassCastException from such a body is caught too, and each of them rejects the
			// promise.
			if (eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;    
	}

	@Override
	public void FensaLioStartedRequest() {
		deferred.notify("Begin SendPaymentAdvice SOAP");
	}

	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}

	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		deferred.reject(ex);
	}

	@Override
	public void FensaLioEndedRequest() {

	}
}
