/*
 * Runs the sendDebts SOAP operation either synchronously or on an Android AsyncTask that settles a
 * jdeferred Promise. The async path notifies progress in onPreExecute, runs sendDebts in the
 * background, then resolves from onPostExecute, while faults and exceptions reject through
 * FensaLioFinishedWithException. These events go to eventHandler, which is this object by default,
 * and the promise is settled through the deferred field that each async call replaces.
 */
package com.jalvenix.services;

import android.os.AsyncTask;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;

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
public  class SendDebts implements IFensaLioEvents
{
	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	/**
	 * Endpoint handed to HttpTransportSE; JalvenixSoap sets it before starting. timeOut is in
	 * milliseconds, so 60000 is one minute.
	 */
	public String url = "";
    public int timeOut = 60000;
	public  com.FensaLio.WebServices.AppWS.WS_Enums.SoapProtocolVersion soapVersion;
	/**
	 * Replacing this handler moves the resolve and reject calls away from this object's deferred;
	 * only the null-result fallback in onPostExecute still touches it.
	 */
	public  IFensaLioEvents eventHandler = this;   // Event Handler
    Deferred deferred = new DeferredObject<>();

	public Promise sendDebtsAsync(final appSendDebtsRequest request)
	{
		return sendDebtsAsync(request,null);
	} 
	public Promise sendDebtsAsync(final appSendDebtsRequest request, final List<HeaderProperty> headers)
	{
        // A fresh deferred for each call; the task's callbacks read the field rather than a
        // captured copy, so two overlapping calls on one instance would both settle the newest
        // one.
        deferred = new DeferredObject<>();
       new AsyncTask<Void, Void, appSendDebtsResponse>() {

		@Override
		protected void onPreExecute() {
			eventHandler.FensaLioStartedRequest();			
		}

		@Override
		protected appSendDebtsResponse doInBackground(Void... params) {
			return sendDebts(request, headers);
		}

		@Override
		protected void onPostExecute(appSendDebtsResponse result) {
			eventHandler.FensaLioEndedRequest();
			// Faults and exceptions have already rejected the promise from the background thread.
			// A reply whose body has no properties also gives null, and the promise then resolves
			// with null.
			if (result != null)
				eventHandler.FensaLioFinished("sendDebts", result);
			else if (deferred.isPending())
				deferred.resolve(null);
		}

        }.execute();

        return deferred.promise();
	}   
	// Synchronous Request
    public appSendDebtsResponse sendDebts(appSendDebtsRequest request)
	{
		return  sendDebts(request,null);
	}	
    public  appSendDebtsResponse sendDebts(appSendDebtsRequest request, List<HeaderProperty> headers)
	{
        Log.d("appSendDebtsRequest", "start");

		SoapObject Request = null;
		// implicitTypes leaves out xsi:type attributes and skipNullProperties drops null fields,
		// so parts of the request that are not set are not sent.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes = true;			
		envelope.dotNet = false;
        envelope.skipNullProperties = true;

		Request = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "sendDebts");
        // Maps the request element of this namespace to appSendDebtsRequest so ksoap2 knows which
        // class it is.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appSendDebtsRequest().getClass());
        Request.addProperty("request",request);

		envelope.setOutputSoapObject(Request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);

		try {
			if (headers!=null)
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/sendDebtsRequest\"", envelope, headers);
			else
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/sendDebtsRequest\"", envelope);
			// bodyIn holds a SoapFault when the server returned a fault, and otherwise the
			// response body; only the body's first child becomes an appSendDebtsResponse, and an
			// empty body falls through to null.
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
					return new appSendDebtsResponse((SoapObject) j);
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
    public void FensaLioStartedRequest() {
        deferred.notify("Begin SendDebts SOAP");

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
