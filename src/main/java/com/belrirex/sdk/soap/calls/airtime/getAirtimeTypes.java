/*
 * Retrieves airtime types from the AppWS SOAP service, either by a blocking call or through an
 * AsyncTask tied to a jdeferred promise. The async path notifies progress in onPreExecute and runs
 * the blocking method on a worker thread. onPostExecute then resolves on a SUCCESS code, rejects
 * with the server's description otherwise, and rejects a null result if nothing has settled the
 * promise yet. Reports go through eventHandler, which defaults to this object, whose callbacks
 * forward to the deferred created once per instance.
 */
package com.belrirex.sdk.soap.calls.airtime;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetAirtimeTypesRequest;
import com.FensaLio.WebServices.AppWS.appGetAirtimeTypesResponse;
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

public class getAirtimeTypes implements
		IFensaLioEvents {
	public String NAMESPACE = SoapSDKBase.server_namespace;
	public String url = "";
	public int timeOut = 60000;
	public int deferredTimeout = 60000;
	/**
	 * The default of this makes the callbacks below settle the promise; a different handler
	 * receives the reports instead.
	 */
	public IFensaLioEvents eventHandler=this;
	
	private Deferred deferred;
	
	public getAirtimeTypes()
	{
		deferred = new DeferredObject<appGetAirtimeTypesResponse, Object, Object>();
	}
	
	public Promise getAirtimeTypesAsync(appGetAirtimeTypesRequest request )
	{
		return getAirtimeTypesAsync(request,null);
	}
	
	/**
	 * Headers are sent only when the list is non-null.
	 */
	public Promise getAirtimeTypesAsync(final appGetAirtimeTypesRequest request, final List<HeaderProperty> headers )
	{
		final getAirtimeTypes callObject = this;
		
		new AsyncTask<Void, Void, appGetAirtimeTypesResponse>() {
			
		    protected void onPreExecute(){
		        callObject.eventHandler.FensaLioStartedRequest();
		    }
		
		    protected appGetAirtimeTypesResponse doInBackground(Void... unused) { 
		        return callObject.getAirtimeTypes(request,headers); 
		    }
		
		    protected void onPostExecute(appGetAirtimeTypesResponse result) {
		        /* The eventhandler FensaLioEndedRequest is always called, after an async call, no matter if 
		           the call was successful or not. Notice: End of the call does not imply, a result or exception is available.      
		        */    	
		    	callObject.eventHandler.FensaLioEndedRequest();
		        // If an exception has occurred during the soap call we have to give out all waiting threads some exception 
		        if (result != null) {
		        	// SoapHelper decides success from responseCode; only SUCCESS resolves the
		        	// promise with the response.
		        	if (SoapHelper.parseResponse(result.responseCode) == SoapHelper.responseVal.SUCCESS) {
		        		callObject.eventHandler.FensaLioFinished("getAirtimeTypes", result);
		        	} else {
		        		// A null result goes to the next branch, whose isPending check avoids a
		        		// second settle after the blocking method has already rejected on a fault
		        		// or exception.
		        		deferred.reject("SOAP Error " + result.responseDesc);
		        	}
		        }
		        else if (deferred.isPending()) deferred.reject(new String("Bad SOAP result"));
		    };       
		}.execute();
		
		return deferred.promise();
	}
	
	public appGetAirtimeTypesResponse getAirtimeTypes(appGetAirtimeTypesRequest request)
	{
		return getAirtimeTypes(request,null);
	}
		
	/**
	 * Unlike the other airtime calls, this one does no nested parsing: the response object is
	 * built straight from the first body property.
	 */
	public appGetAirtimeTypesResponse getAirtimeTypes(appGetAirtimeTypesRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes = true;

		envelope.dotNet = false;
		SoapObject request_ = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAirtimeTypes");
		//Property which holds input parameters
		
		//Input Paramater request
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request"	, new appGetAirtimeTypesRequest().getClass());

		request_.addProperty("request"	, request);

		envelope.setOutputSoapObject(request_);
		// timeOut is in milliseconds.
		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
		
		try 
		{
			if(headers != null) {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeTypesRequest", envelope,headers);
			} else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeTypesRequest", envelope);
			}
			
			// A fault is reported as an exception carrying faultstring and then falls to the final
			// return of null.
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault)
			{
				SoapFault fault =(SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null) this.eventHandler.FensaLioFinishedWithException(ex);
			}
			else
			{
				SoapObject result = (SoapObject)retObj;
				// An empty body returns null without any report, so only onPostExecute's "Bad SOAP
				// result" rejection settles the promise.
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					appGetAirtimeTypesResponse resultVariable = new appGetAirtimeTypesResponse((SoapObject)obj);
					return resultVariable;
				}
			}
		}
		catch (Exception e)
		{
            // The exception is reported before its trace is printed, and null is returned.
            if (this.eventHandler != null) this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void FensaLioEndedRequest() {}
	@Override
	public void FensaLioStartedRequest() {
		String methodName="started getAirtimeTypes";
		// Delivered to progress listeners on the promise.
		deferred.notify(methodName);
	}
	
	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		// Resolves with the response; methodName plays no part.
		deferred.resolve(Data);
	}
	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		// The rejection value is the exception's toString, class name plus message.
		deferred.reject(ex.toString());
	}
	
}
