/*
 * Requests configuration file versions from the AppWS SOAP service and returns the parsed response
 * either directly or through a promise. getConfigFileVersionsAsync runs the blocking
 * getConfigFileVersions on an AsyncTask worker and returns the promise of the deferred field.
 * Failures inside the blocking call reject that promise through the event callbacks. onPostExecute
 * resolves it with the response when one came back. Nothing is stored locally, and this flow sends
 * no progress notice.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.WS_Enums;
import com.FensaLio.WebServices.AppWS.appGetConfigFileVersionsRequest;
import com.FensaLio.WebServices.AppWS.appGetConfigFileVersionsResponse;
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

public class GetConfigFileVersions implements IFensaLioEvents {

	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;
	
	public WS_Enums.SoapProtocolVersion soapVersion;
	
	public IFensaLioEvents eventHandler = this;
	
	/**
	 * Takes seconds and stores milliseconds, so 45 becomes 45000; the default 60000 is 60 seconds.
	 */
	public void setTimeOut(int timeOut){this.timeOut = timeOut * 1000; }
	
	/**
	 * One deferred per instance, settled at most once, so each instance serves a single request.
	 */
	Deferred deferred = new DeferredObject();

	public GetConfigFileVersions() {
	}

	public Promise getConfigFileVersionsAsync(final appGetConfigFileVersionsRequest request) {
		return this.getConfigFileVersionsAsync(request, null);
	}

	/**
	 * Call from the main thread, as AsyncTask.execute requires. Rejections arrive on the worker
	 * thread, while resolution arrives on the main thread in onPostExecute.
	 */
	public Promise getConfigFileVersionsAsync(final appGetConfigFileVersionsRequest request, final List<HeaderProperty> headers) {
		
		new AsyncTask<Void, Void, appGetConfigFileVersionsResponse>() {
			protected void onPreExecute() {
				
			};

			protected appGetConfigFileVersionsResponse doInBackground(Void... unused) {
				return getConfigFileVersions(request, headers);
			};

			protected void onPostExecute(appGetConfigFileVersionsResponse result) {
				
				eventHandler.FensaLioEndedRequest();
				if (result != null)
					eventHandler.FensaLioFinished("getConfigFileVersions", result);
			};

			
		}.execute();
		
		return deferred.promise();
	}

	public appGetConfigFileVersionsResponse getConfigFileVersions(final appGetConfigFileVersionsRequest request) {
	    return this.getConfigFileVersions(request, null);
	}
	
    /**
     * On success this returns the response without settling the deferred; each failure is reported
     * through eventHandler and yields null.
     */
    public appGetConfigFileVersionsResponse getConfigFileVersions(final appGetConfigFileVersionsRequest request, final List<HeaderProperty> headers) {
		
		Log.d("appGetConfigFileVers", "start");
		
		// 100 selects ksoap2's SOAP 1.0 envelope, with null request fields omitted.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.skipNullProperties = true;

		SoapObject request_AppWS = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getConfigFileVersions");

		appGetConfigFileVersionsRequest request_request = null;
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetConfigFileVersionsRequest().getClass());
		request_request = request;
		request_AppWS.addProperty("request", request_request);
		envelope.setOutputSoapObject(request_AppWS);

		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
		// Asks the server to close the connection after the reply. If the connection object cannot
		// be reached here, only a warning is logged and the call still goes ahead.
		try
        {
		    androidHttpTransport.getServiceConnection().setRequestProperty("Connection", "close");
        }catch(Exception e)
        {
            LoggerHelper.logWarn("ERROR", "COULD NOT SET CONNECTION CLOSE");
        }
		try {
			
			// With headers, the SOAPAction is the namespace URL plus the operation; without them,
			// it is only the quoted operation name.
			if (headers != null){
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getConfigFileVersionsRequest\"", envelope, headers);
			}
			else{
				androidHttpTransport.call("\"" + "getConfigFileVersionsRequest\"", envelope);
			}
			
			// A fault rejects with its faultstring and falls through to return null, so
			// onPostExecute skips resolving.
			if (envelope.bodyIn instanceof SoapFault) {
				String str = ((SoapFault) envelope.bodyIn).faultstring;
				Exception ex = new Exception(str);
				if (eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;

				
				// Only the first child of the body is parsed. An empty body is rejected and returns null.
				if (result.getPropertyCount() > 0) {
	
					// A first child that is not a SoapObject throws ClassCastException in the next
					// line, and the catch turns it into a rejection.
					Object j = result.getProperty(0);

					appGetConfigFileVersionsResponse resultVariable = new appGetConfigFileVersionsResponse((SoapObject) j);
					return resultVariable;
				} else if (eventHandler != null) {
					eventHandler.FensaLioFinishedWithException(new Exception("Empty response body"));
				}
			}
		} catch (Exception e) {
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
		deferred.notify("Begin GetConfigFileVersions SOAP");

	}

	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}

	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		deferred.reject(ex);
	}
}
