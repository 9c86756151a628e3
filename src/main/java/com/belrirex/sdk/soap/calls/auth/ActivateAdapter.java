/*
 * Sends one activateAdapter SOAP request and returns its outcome as a jdeferred promise. The
 * public async method runs the blocking call in an AsyncTask. The pre-step posts a progress
 * notice, the worker builds a VER10 envelope that leaves out null fields, posts it and wraps the
 * first body property, and the post-step resolves with a non-null result. Faults, empty bodies and
 * exceptions reject from the worker thread through eventHandler, which defaults to this object, so
 * its callbacks settle the single deferred created in the constructor.
 */
package com.belrirex.sdk.soap.calls.auth;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appActivateAdapterRequest;
import com.FensaLio.WebServices.AppWS.appActivateAdapterResponse;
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

public class ActivateAdapter implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.service.example/";
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler;
    /**
     * One deferred per instance, so each async call on this object returns the same promise.
     */
    private Deferred deferred;

    public ActivateAdapter()
    {
        this.eventHandler = this;
        deferred = new DeferredObject();
    }

    /**
     * The only public entry point. It always sends no extra HTTP headers.
     */
    public Promise activateAdapterAsync(appActivateAdapterRequest request) {
        return activateAdapterAsync(request, null);
    }

    /**
     * Returns the promise before the request starts. Callers attach handlers to it and must not
     * expect a return value here.
     */
    private Promise activateAdapterAsync(final appActivateAdapterRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appActivateAdapterResponse>() {
            protected void onPreExecute()
            {
                ActivateAdapter.this.eventHandler.FensaLioStartedRequest();
            }
            protected appActivateAdapterResponse doInBackground(final Void... params) {
                return ActivateAdapter.this.activateAdapter(request, headers);

            }
            protected void onPostExecute(final appActivateAdapterResponse result) {
                ActivateAdapter.this.eventHandler.FensaLioEndedRequest();
                // Only a non-null response resolves here, and rejections are issued earlier from
                // the worker thread. A response with no properties rejects the promise there too.
                if (result != null)
                    ActivateAdapter.this.eventHandler.FensaLioFinished("ActivateAdapter", result);
            }
        }.execute(new Void [0]);
        return deferred.promise();
    }

    private appActivateAdapterResponse ActivateAdapter(appActivateAdapterRequest request) {
        return activateAdapter(request, null);
    }

    /**
     * Reports every failure through eventHandler and returns null instead of throwing.
     */
    private appActivateAdapterResponse activateAdapter(appActivateAdapterRequest request, List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet=false;
        // Null fields of the request are left out of the XML instead of being sent as nil
        // elements.
        envelope.skipNullProperties=true;
        SoapObject soapReq = new SoapObject("http://app.ws.api.service.example/", "activateAdapter");
        envelope.addMapping("http://app.ws.api.service.example/", "request", new appActivateAdapterRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/merchant/AppWS", timeOut);
        try {
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.service.example/AppWS/activateAdapterRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"http://app.ws.api.service.example/AppWS/activateAdapterRequest\"", envelope);
            }
            // A fault is turned into an Exception carrying the server's faultstring.
            Object retObj= envelope.bodyIn;
            if (retObj instanceof SoapFault){
                SoapFault fault =(SoapFault) retObj;
                Exception ex=new Exception(fault.faultstring);
                if (eventHandler != null){
                    eventHandler.FensaLioFinishedWithException(ex);
                }
            }else{
                SoapObject result = (SoapObject) retObj;
                if (result.getPropertyCount() > 0) {
                    // Reads only the first body property. A non-SoapObject value there causes a
                    // ClassCastException that the catch reports.
                    SoapObject j =  (SoapObject) result.getProperty(0);
                    appActivateAdapterResponse resultVariable = new appActivateAdapterResponse(j);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty activateAdapter response"));
                }
            }
        } catch (Exception e) {
            if (eventHandler != null){
                eventHandler.FensaLioFinishedWithException(e);
            }
            e.printStackTrace();
        }
        return null;
    }

    public void FensaLioEndedRequest() {

    }

    public void FensaLioFinished(String methodName, Object Data) {
        // Runs in onPostExecute on the thread that started the task, and receives the wrapped
        // response.
        deferred.resolve(Data);
    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin ActivateAdapter");
    }

    public void FensaLioFinishedWithException(Exception ex) {
        // Rejects with the exception unchanged, so failure handlers receive an Exception.
        deferred.reject(ex);
    }
}
