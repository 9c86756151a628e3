/*
 * Requests the list of airtime service providers from the AppWS SOAP service, either as a blocking
 * call or through an AsyncTask that settles a jdeferred promise. onPreExecute sends a progress
 * notification. doInBackground runs the blocking method on a worker thread, and onPostExecute
 * resolves on a SUCCESS code or rejects with the server's description. Failures found while
 * parsing are reported through eventHandler, which defaults to this object, so its callbacks
 * reject the one deferred built in the constructor. Repeated async calls on the same instance hand
 * back that same promise.
 */
package com.belrirex.sdk.soap.calls.airtime;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.airtimeServiceProviderE;
import com.FensaLio.WebServices.AppWS.appGetAirtimeServiceProvidersRequest;
import com.FensaLio.WebServices.AppWS.appGetAirtimeServiceProvidersResponse;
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

public class getAirtimeServiceProviders implements
		IFensaLioEvents {
	public String NAMESPACE = SoapSDKBase.server_namespace;
	public String url = "";
	public int timeOut = 60000;
	public int deferredTimeout = 60000;
	/**
	 * With the default of this, fault, exception and validation reports reach the deferred;
	 * another handler would receive them instead.
	 */
	public IFensaLioEvents eventHandler=this;
	
	private Deferred deferred;
	
	public getAirtimeServiceProviders()
	{
		deferred = new DeferredObject<appGetAirtimeServiceProvidersResponse, Object, Object>();
	}
	
	public Promise getAirtimeServiceProvidersAsync(appGetAirtimeServiceProvidersRequest request )
	{
		return getAirtimeServiceProvidersAsync(request,null);
	}
	
	/**
	 * Passing null headers uses the transport overload without headers.
	 */
	public Promise getAirtimeServiceProvidersAsync(final appGetAirtimeServiceProvidersRequest request, final List<HeaderProperty> headers )
	{
		final getAirtimeServiceProviders callObject = this;
		
		new AsyncTask<Void, Void, appGetAirtimeServiceProvidersResponse>() {
			
		    protected void onPreExecute(){
		        callObject.eventHandler.FensaLioStartedRequest();
		    }
		
		    protected appGetAirtimeServiceProvidersResponse doInBackground(Void... unused) { 
		        return callObject.getAirtimeServiceProviders(request,headers); 
		    }
		
		    protected void onPostExecute(appGetAirtimeServiceProvidersResponse result) {
		        /* The eventhandler FensaLioEndedRequest is always called, after an async call, no matter if 
		           the call was successful or not. Notice: End of the call does not imply, a result or exception is available.      
		        */    	
		    	callObject.eventHandler.FensaLioEndedRequest();
		        // There is no null branch here: with the default handler, a null result leaves the
		        // promise already rejected by the blocking method's fault, exception, empty-body,
		        // session or short-list report.
		        if (result != null) {
		        	// Only a responseCode that SoapHelper maps to SUCCESS resolves; other codes
		        	// reject with "SOAP Error " followed by responseDesc.
		        	if (SoapHelper.parseResponse(result.responseCode) == SoapHelper.responseVal.SUCCESS) {
		        		callObject.eventHandler.FensaLioFinished("getAirtimeServiceProviders", result);
		        	} else {
		        		deferred.reject("SOAP Error "+ result.responseDesc);
		        	}
		        }
		    };       
		}.execute();
		
		return deferred.promise();
	}
	
	public appGetAirtimeServiceProvidersResponse getAirtimeServiceProviders(appGetAirtimeServiceProvidersRequest request)
	{
		return getAirtimeServiceProviders(request,null);
	}
		
	/**
	 * Blocking SOAP call that builds the request envelope, posts it with the configured timeout,
	 * and turns the reply into a response object holding provider entries, or null after reporting
	 * a problem.
	 */
	public appGetAirtimeServiceProvidersResponse getAirtimeServiceProviders(appGetAirtimeServiceProvidersRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes = true;

		envelope.dotNet = false;
		SoapObject request_ = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAirtimeServiceProviders");
		//Property which holds input parameters
		
		//Input Paramater request
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request"	, new appGetAirtimeServiceProvidersRequest().getClass());

		request_.addProperty("request"	, request);

		envelope.setOutputSoapObject(request_);
		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
		
		try {
			if(headers != null) {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeServiceProvidersRequest", envelope,headers);
			} else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeServiceProvidersRequest", envelope);
			}
			
			// A SoapFault in bodyIn is reported, and control then drops through to the final
			// return of null.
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
				// An empty body is reported as "Empty response"; the next check then fails too, so
				// null is returned.
				if (result.getPropertyCount() == 0)
				{
					if (eventHandler != null) eventHandler.FensaLioFinishedWithException(new Exception("Empty response"));
				}
				if (result.getPropertyCount() > 0)
				{
					Object obj = result.getProperty(0);
					appGetAirtimeServiceProvidersResponse resultVariable = new appGetAirtimeServiceProvidersResponse((SoapObject)obj);
						if (((SoapObject)obj).hasProperty("response"))
						{
							SoapObject resp = (SoapObject)((SoapObject)obj).getProperty("response");
							// The description is read before the list is parsed, so an expired
							// session is reported with the server's own text instead of being
							// parsed as providers; any failure reading it is reported by the catch
							// block.
							String errorDes = resp.getProperty("responseDesc").toString();
							if (errorDes.contains("Session expired")) {
								if (eventHandler != null) eventHandler.FensaLioFinishedWithException(new Exception(resp.getProperty("responseDesc").toString()));
								return null;
							}
							int cnt = resp.getPropertyCount();
							// A response object with fewer than three properties counts as holding
							// no providers; for example, two properties give the exception and
							// null.
							if (cnt < 3) {
								if (eventHandler != null) eventHandler.FensaLioFinishedWithException(new Exception("No Service Providers Found"));
								return null;
							}
							for (int i=0;i<cnt;i++)
							{
								// Only nested SoapObject properties are turned into providers, so
								// scalar fields in the same object are skipped.
								if (resp.getProperty(i) instanceof SoapObject) {
									SoapObject item =(SoapObject)resp.getProperty(i);
									airtimeServiceProviderE provider = new airtimeServiceProviderE(item);
									resultVariable.response.airtimeServiceProviders.add(provider);
								}
							}
						}
						// Returned as built when the response child is absent, with no providers
						// added.
						return resultVariable;
				}
			}
		}
		catch (Exception e)
		{
			// Reports the exception before printing its trace, and the method then returns null.
			if (eventHandler != null) this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void FensaLioEndedRequest() {}

	@Override
	public void FensaLioStartedRequest() {
		String methodName="started getAirtimeServiceProviders";
		// Seen by promise progress listeners as the start signal.
		deferred.notify(methodName);
	}
	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		// The name argument is unused; Data, the parsed response, is the resolved value.
		deferred.resolve(Data);
	}
	
	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		// Rejects with the exception's toString, for example "java.lang.Exception: Empty
		// response".
		deferred.reject(ex.toString());
	}
}
