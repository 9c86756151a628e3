/*
 * Calls the generateReferral SOAP operation through ksoap2, either blocking or on an AsyncTask
 * whose outcome settles a JDeferred promise. By default the object is its own event handler:
 * onPreExecute sends a progress notification and a non-null result resolves the deferred on the UI
 * thread. A SOAP fault, an empty body or any exception rejects it from the background thread. The
 * blocking method returns the parsed response, or null after reporting a failure.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.WS_Enums;
import com.FensaLio.WebServices.AppWS.appGenerateReferralRequest;
import com.FensaLio.WebServices.AppWS.appGenerateReferralResponse;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GenerateReferral implements IFensaLioEvents
{
	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;
	/**
	 * Defaults to this object. Only these handler methods settle the deferred, so another handler
	 * leaves the returned promise pending.
	 */
	public IFensaLioEvents eventHandler;
	public WS_Enums.SoapProtocolVersion soapVersion;

	/**
	 * A deferred can settle only once, and JDeferred throws if it is resolved or rejected again,
	 * so each async call starts a new one.
	 */
	Deferred deferred = new DeferredObject();


	public GenerateReferral() {
		eventHandler = this;
	}

	public Promise generateReferralAsync( final appGenerateReferralRequest request) {
		return generateReferralAsync(request, null);
	}

	public Promise generateReferralAsync( final appGenerateReferralRequest request, final List<HeaderProperty> headers)  {
		// The promise returned below belongs to this new deferred, so each call gets its own
		// promise.
		deferred = new DeferredObject();
		new AsyncTask<Void, Void, appGenerateReferralResponse>() {

			protected void onPreExecute() {
				eventHandler.FensaLioStartedRequest();
			}

			protected appGenerateReferralResponse doInBackground(Void... params) {
				return generateReferral(request, headers);
			}

			protected void onPostExecute(appGenerateReferralResponse result) {
				eventHandler.FensaLioEndedRequest();
				// A null result is not resolved because generateReferral has already rejected the
				// deferred for that case.
				if (result != null)
					eventHandler.FensaLioFinished("generateReferral", result);
			}
		}.execute();
		return deferred.promise();
	}
	public appGenerateReferralResponse generateReferral( appGenerateReferralRequest request) {
		return generateReferral(request, null);
	}

	public appGenerateReferralResponse generateReferral(appGenerateReferralRequest request, List<HeaderProperty> headers)  {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// Null fields of the request are left out of the XML, and the mapping below lets ksoap2
		// serialise the request object under the element name request.
		envelope.skipNullProperties = true;
		SoapObject request_ = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "generateReferral");
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",new appGenerateReferralRequest().getClass());

		request_.addProperty("request",request);

		envelope.setOutputSoapObject(request_);
		// The server comes from the SoapSDKBase endpoint setting. The NAMESPACE, url and soapVersion
		// fields are not used by the call.
		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
		try {
			// The SOAP action is sent as a quoted string; extra HTTP headers are passed only when
			// given.
			if(headers != null)
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/generateReferralRequest\"", envelope, headers);
			else
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/generateReferralRequest\"", envelope);
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault)
			{
				SoapFault fault =(SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else
			{
				// Only the first child property is read. An empty body returns null and
				// reports an exception through the handler, so the async promise is rejected.
				SoapObject result = (SoapObject) retObj;
				if(result.getPropertyCount() > 0)
				{
					Object obj2 = result.getProperty(0);
					appGenerateReferralResponse resultVariable = new appGenerateReferralResponse((SoapObject)obj2);
					return resultVariable;
				}
				else if (eventHandler != null)
					eventHandler.FensaLioFinishedWithException(new Exception("Empty generateReferral response"));
			}
		} catch (Exception e) {
			// Any failure here, including a transport error or a body of another type failing the
			// cast, rejects the deferred and falls through to return null.
			if (eventHandler != null){
				eventHandler.FensaLioFinishedWithException(e);
			}
			e.printStackTrace();
		}

		return null;
	}


	public void FensaLioStartedRequest()
	{
		deferred.notify("Begin generateReferral SOAP");
	}

	public void FensaLioEndedRequest()
	{

	}

	public void FensaLioFinished(String methodName, Object Data)
	{
		deferred.resolve(Data);

	}

	public void FensaLioFinishedWithException(Exception ex)
	{
		deferred.reject(ex);

	}

}
