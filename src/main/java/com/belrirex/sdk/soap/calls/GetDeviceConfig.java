/*
 * Fetches a device's configuration from the AppWS SOAP service and exposes it through a promise.
 * The public getDeviceConfigAsync(request) runs the blocking getDeviceConfig on an AsyncTask
 * worker. It sends a progress notice from onPreExecute first and resolves the deferred in
 * onPostExecute when a response came back. Failures reject the deferred with an
 * appGetDeviceConfigResponse carrying the error text rather than with the exception itself.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetDeviceConfigRequest;
import com.FensaLio.WebServices.AppWS.appGetDeviceConfigResponse;
import com.belrirex.sdk.helper.LoggerHelper;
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

public class GetDeviceConfig implements IFensaLioEvents {

	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	/**
	 * Timeout in milliseconds for SoapSDKBase.transport; this class offers no seconds-based
	 * setter.
	 */
	public int timeOut = 60000;
	
	public IFensaLioEvents eventHandler = this;
	
	/**
	 * Created with the instance and settled at most once, so each instance serves a single
	 * request.
	 */
	private Deferred deferred = new DeferredObject();
	
	public List<String> requestedConfigFiles;
	
	public GetDeviceConfig (List<String> requestedConfigFiles){
	    this.requestedConfigFiles = requestedConfigFiles;
	}

    public Promise getDeviceConfigAsync(final appGetDeviceConfigRequest request) {
		
        return this.getDeviceConfigAsync(request, null);
	}

	/**
	 * Private, so requests made through getDeviceConfigAsync(request) always send no extra
	 * headers.
	 */
	private Promise getDeviceConfigAsync(final appGetDeviceConfigRequest request, final List<HeaderProperty> headers) {
		
		new AsyncTask<Void, Void, appGetDeviceConfigResponse>() {
			// Runs on the main thread before the worker starts, so progress listeners hear of the
			// request before any network work begins.
			protected void onPreExecute() {
				eventHandler.FensaLioStartedRequest();
			};

			protected appGetDeviceConfigResponse doInBackground(Void... unused) {
				return getDeviceConfig(request, headers);
			};

			protected void onPostExecute(appGetDeviceConfigResponse result) {
				
				eventHandler.FensaLioEndedRequest();
				if (result != null)
					eventHandler.FensaLioFinished("getDeviceConfig", result);
				
			};

			
		}.execute();
		
		return deferred.promise();
	}

	private appGetDeviceConfigResponse getDeviceConfig(final appGetDeviceConfigRequest request) {
	    return this.getDeviceConfig(request, null);
	}
	
	/**
	 * On success this returns the response without settling the deferred; each failure goes
	 * through eventHandler and yields null.
	 */
	public appGetDeviceConfigResponse getDeviceConfig(final appGetDeviceConfigRequest request, final List<HeaderProperty> headers) {
		
		// 110 selects ksoap2's SOAP 1.1 envelope, where the bins and config-version calls use 1.0.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.skipNullProperties = true;

		SoapObject request_AppWS = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getDeviceConfig");

		appGetDeviceConfigRequest request_request = null;
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetDeviceConfigRequest().getClass());
		request_request = request;
		request_AppWS.addProperty("request", request_request);
		envelope.setOutputSoapObject(request_AppWS);

		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
		try
        {
		    // Asks for the connection to close after the reply. A failure to reach the connection
		    // is only logged, and the call continues.
		    androidHttpTransport.getServiceConnection().setRequestProperty("Connection", "close");
        }catch(Exception e)
        {
            LoggerHelper.logWarn("ERROR", "COULD NOT SET CONNECTION CLOSE");
        }
		try {
			
			// With headers, the SOAPAction carries the full namespace URL; without them, it is
			// only the quoted operation name.
			if (headers != null){
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getDeviceConfigRequest\"", envelope, headers);
			}
			else{
				androidHttpTransport.call("\"" + "getDeviceConfigRequest\"", envelope);
			}

			// A fault rejects with its faultstring and falls through to return null, so
			// onPostExecute does not resolve.
			if (envelope.bodyIn instanceof SoapFault) {
				String str = ((SoapFault) envelope.bodyIn).faultstring;
				Exception ex = new Exception(str);
				if (eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
	
				if (result.getPropertyCount() > 0) {
	
					Object j = result.getProperty(0);
	
					appGetDeviceConfigResponse resultVariable = new appGetDeviceConfigResponse((SoapObject) j);
					
					return resultVariable;
				} else if (eventHandler != null) {
					eventHandler.FensaLioFinishedWithException(new Exception("Empty response"));
				}
			}
		} 
		catch (Exception e) {
			if (eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void FensaLioEndedRequest() {

	}

	@Override
	public void FensaLioStartedRequest() {
		
		// Progress listeners receive this exact text as the notice.
		deferred.notify("Begin GetDeviceAuth SOAP");
	}

	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}

	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		
		// Fail callbacks receive this response object, not the exception. For an empty body, for
		// example, responseDesc becomes "java.lang.Exception: Empty response".
		appGetDeviceConfigResponse dac = new appGetDeviceConfigResponse();
		
		dac.responseDesc = ex.toString();
		
		deferred.reject(dac);
	}
}
