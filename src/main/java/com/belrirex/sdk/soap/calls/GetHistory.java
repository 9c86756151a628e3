/*
 * Requests a transaction history over SOAP and returns it either directly or through a promise.
 * The synchronous call builds the envelope, sends it through the shared transport and wraps the
 * first body property as the response. Faults and exceptions are reported to eventHandler, which
 * by default is this object and rejects the deferred. The async form runs that call on an
 * AsyncTask and afterwards resolves the same deferred.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetTrxHistoryRequest;
import com.FensaLio.WebServices.AppWS.appGetTrxHistoryResponse;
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
 * class sends soap requests for transaction history
 */
public class GetHistory implements IFensaLioEvents {
	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	public int timeOut = 60000;
	public com.FensaLio.WebServices.AppWS.IFensaLioEvents eventHandler;

	public GetHistory() {
		eventHandler = this;
	}

	/**
	 * There is one deferred per instance. Every async call shares it, and failures reported from
	 * the synchronous call reject it even when that call is made directly.
	 */
	private Deferred deferred = new DeferredObject();

	/**
	 * Request to return the history of transactions.
	 */
	public org.jdeferred.Promise getTrxHistoryAsync(
			final appGetTrxHistoryRequest request) throws Exception {
		// Only this overload checks the handler; the two-argument form does not.
		if (eventHandler == null)
			throw new Exception("Async Methods Requires IFensaLioEvents");
		
		return getTrxHistoryAsync(request, null);
	}
	
	public org.jdeferred.Promise getTrxHistoryAsync(
			final appGetTrxHistoryRequest request, final List<HeaderProperty> headers) throws Exception {
		
		AsyncTask<Void, Void, appGetTrxHistoryResponse> task=new AsyncTask<Void, Void, appGetTrxHistoryResponse>()
        {

			@Override
			protected void onPreExecute() 
            {
				eventHandler.FensaLioStartedRequest();
			}
			
			@Override
			protected appGetTrxHistoryResponse doInBackground(Void... arg0) 
            {
				return getTrxHistory(request, headers);
			}
			@Override
			protected void onPostExecute(appGetTrxHistoryResponse result) 
            {
				eventHandler.FensaLioEndedRequest();
				// A background failure has already rejected the deferred, so a null result is
				// resolved only while the deferred is still pending. For example, an empty body
				// with no properties resolves with null.
				if (result!=null || deferred.isPending())
				   eventHandler.FensaLioFinished("getTrxHistory", result);
			}
		};
		task.execute();
		
		return deferred.promise();
	}	
	
	/**
	 * Build SOAP
	 * @param request
	 * @return getTrxHistoryResponse
	 */
	public appGetTrxHistoryResponse getTrxHistory(
			final appGetTrxHistoryRequest request)
	{
		return getTrxHistory(request, null);
	}
	
	public appGetTrxHistoryResponse getTrxHistory(
			final appGetTrxHistoryRequest request, final List<HeaderProperty> headers) {
		HttpTransportSE ht = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		appGetTrxHistoryRequest inRequest = request;
		
		appGetTrxHistoryResponse response = null;
		SoapObject request1 = new SoapObject("http://app.ws.api.cardserver.elrora.com/","getTrxHistory");
		// Maps the "request" element in this namespace to the request class so that the envelope
		// can serialize the request object.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",new appGetTrxHistoryRequest ().getClass());
		request1.addProperty("request",inRequest);
		

		envelope.setOutputSoapObject(request1);
		
		ht = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
		try 
		{
			if(headers != null)
				ht.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTrxHistoryRequest", envelope, headers);
			else
				ht.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTrxHistoryRequest", envelope);
			Object retObj = envelope.bodyIn;
			// A fault body is reported with its fault string and leaves response null.
			if (retObj instanceof SoapFault) 
			{
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if(eventHandler!=null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			}
			else
			{
				// A body that is neither a fault nor a SoapObject raises ClassCastException here,
				// and the catch below reports it.
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {
					Object obj = result.getProperty(0);
					response = new appGetTrxHistoryResponse((SoapObject)obj);					
				}
			}
		}
		catch (Exception e) 
		{
			// When the call runs asynchronously this happens on the background thread, so the
			// deferred is rejected before onPostExecute runs.
			if (eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		} 
		return response;
	}
	
	@Override
	public void FensaLioStartedRequest() {
		deferred.notify("Begin GetHistory call");
	}

	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}

	@Override
	public void FensaLioFinishedWithException(Exception e) {
		deferred.reject(e);
	}

	@Override
	public void FensaLioEndedRequest() {
		
	}
}
