/*
 * Fetches airtime denominations from the AppWS SOAP service, either synchronously or through an
 * Android AsyncTask whose outcome settles a jdeferred promise. The async path runs onPreExecute,
 * which sends a progress notification. It then runs the blocking call on a worker thread, and
 * onPostExecute resolves or rejects the promise. Both paths report through eventHandler, which
 * defaults to this instance, so the four callbacks at the end forward into the single deferred
 * made in the constructor. Because that deferred exists once per instance, every async call on one
 * object returns the same promise.
 */
package com.belrirex.sdk.soap.calls.airtime;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.airtimeDenominationE;
import com.FensaLio.WebServices.AppWS.appGetAirtimeDenominationsRequest;
import com.FensaLio.WebServices.AppWS.appGetAirtimeDenominationsResponse;
import com.belrirex.sdk.helper.SoapHelper;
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

public class getAirtimeDenominations implements
		IFensaLioEvents {
	public String NAMESPACE = SoapSDKBase.server_namespace;
	public String url = "";
	/**
	 * Passed to SoapSDKBase.transport on every call; the default of 60000 is one minute.
	 */
	public int timeOut = 60000;
	public int deferredTimeout = 60000;
	/**
	 * Pointing this elsewhere stops the callbacks below from settling the promise; only the direct
	 * rejects in onPostExecute would still reach it.
	 */
	public IFensaLioEvents eventHandler=this;
	
	private Deferred deferred;
	
	public getAirtimeDenominations()
	{
		deferred = new DeferredObject<appGetAirtimeDenominationsResponse, Object, Object>();
	}
	
	public Promise getAirtimeDenominationsAsync(appGetAirtimeDenominationsRequest request )
	{
		return getAirtimeDenominationsAsync(request,null);
	}
	
	/**
	 * A null headers list selects the transport call without headers; otherwise the list is passed
	 * through.
	 */
	public Promise getAirtimeDenominationsAsync(final appGetAirtimeDenominationsRequest request, final List<HeaderProperty> headers )
	{
		final getAirtimeDenominations callObject = this;
		
		new AsyncTask<Void, Void, appGetAirtimeDenominationsResponse>() {
			
		    protected void onPreExecute(){
		        callObject.eventHandler.FensaLioStartedRequest();
		    }
		
		    protected appGetAirtimeDenominationsResponse doInBackground(Void... unused) { 
		        return callObject.getAirtimeDenominations(request,headers); 
		    }
		
		    protected void onPostExecute(appGetAirtimeDenominationsResponse result) {
		        /* The eventhandler FensaLioEndedRequest is always called, after an async call, no matter if 
		           the call was successful or not. Notice: End of the call does not imply, a result or exception is available.      
		        */    	
		    	callObject.eventHandler.FensaLioEndedRequest();
		        // If an exception has occurred during the soap call we have to give out all waiting threads some exception 
		        if (result != null) {
		        	// A result is resolved only when SoapHelper maps its responseCode to SUCCESS;
		        	// any other code rejects with the server's responseDesc text.
		        	if (SoapHelper.parseResponse(result.responseCode) == SoapHelper.responseVal.SUCCESS) {
		        		callObject.eventHandler.FensaLioFinished("getAirtimeDenominations", result);
		        	} else {
		        		// A null result falls to the next branch, which checks isPending because
		        		// the fault, exception and short-list paths of the blocking method have
		        		// already rejected the deferred before returning null.
		        		deferred.reject("SOAP Error "+ result.responseDesc);
		        	}
		        }
		        else if (deferred.isPending()) deferred.reject(new String("Bad SOAP result"));
		    };       
		}.execute();
		
		return deferred.promise();
	}
	
	public appGetAirtimeDenominationsResponse getAirtimeDenominations(appGetAirtimeDenominationsRequest request)
	{
		return getAirtimeDenominations(request,null);
	}
		
	/**
	 * Blocks on the HTTP call on whatever thread invokes it, which is a worker thread when reached
	 * from the async path. It returns the parsed response, or null after a fault, an exception, a
	 * short list or an empty body, and it reports the first three through eventHandler.
	 */
	public appGetAirtimeDenominationsResponse getAirtimeDenominations(appGetAirtimeDenominationsRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes = true;

		envelope.dotNet = false;
		SoapObject request_ = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAirtimeDenominations");
		//Property which holds input parameters
		
		//Input Paramater request
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request"	, new appGetAirtimeDenominationsRequest().getClass());

		request_.addProperty("request"	, request);

		envelope.setOutputSoapObject(request_);
		// timeOut is in milliseconds.
		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
		
		try {
			if(headers != null) {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeDenominationsRequest", envelope,headers);
			} else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeDenominationsRequest", envelope);
			}
			
			// After the call, bodyIn is either a SoapFault or the response SoapObject; a fault is
			// reported and then drops through to return null.
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault)
			{
				SoapFault fault =(SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null) eventHandler.FensaLioFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				// An empty body skips parsing and returns null without any report, leaving
				// onPostExecute's null branch to reject.
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					appGetAirtimeDenominationsResponse resultVariable = new appGetAirtimeDenominationsResponse((SoapObject)obj);
						if (((SoapObject)obj).hasProperty("response"))
						{
							SoapObject responseObject =(SoapObject)((SoapObject)obj).getProperty("response");
							int cnt = responseObject.getPropertyCount();
							// Fewer than three properties counts as no entries: with two, the
							// exception is reported and null returned; with five, the loop below
							// runs.
							if (cnt < 3) {
								if (eventHandler != null) eventHandler.FensaLioFinishedWithException(new Exception("No Service Providers Found"));
								return null;
							}
							for (int i=0;i<cnt;i++)
							{
								// Only nested SoapObject properties become denominations; if two
								// of five properties are nested, two entries are added and plain
								// values are skipped.
								if (responseObject.getProperty(i) instanceof SoapObject) {
									SoapObject item =(SoapObject)responseObject.getProperty(i);
									airtimeDenominationE denomination = new airtimeDenominationE(item);
									resultVariable.response.airtimeDenomination.add(denomination);
								}
							}
						}
						// Also returned when there is no response child, in which case no entries
						// are added.
						return resultVariable;
				}
			}
		}
		catch (Exception e)
		{
			if (eventHandler != null) this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void FensaLioEndedRequest() {}
	@Override
	public void FensaLioStartedRequest() {
		String methodName="started getAirtimeDenominations";
		// Listeners on the promise's progress receive this text before any result.
		deferred.notify(methodName);
	}
	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		// methodName is ignored; the response object becomes the resolved value.
		deferred.resolve(Data);
	}
	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		// toString gives the class name and message, for example "java.lang.Exception: No Service
		// Providers Found".
		deferred.reject(ex.toString());
	}
}
