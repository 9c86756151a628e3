/*
 * Sends one audioConfigData SOAP request and returns its outcome as a jdeferred promise. The async
 * entry point runs the blocking call in an AsyncTask. The pre-step posts a progress notice, the
 * worker builds a VER11 envelope, posts it and wraps the first body property, and the post-step
 * resolves the promise with a non-null result. Faults, empty bodies and exceptions reject the
 * promise from the worker thread through eventHandler, which is this object by default, so its
 * four callbacks are what settle the shared deferred. The synchronous method can also be called
 * directly and returns null on any failure.
 */
package com.belrirex.sdk.soap.calls.audioConfigData;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appAudioConfigDataRequest;
import com.FensaLio.WebServices.AppWS.appAudioConfigDataResponse;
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

public class AudioConfigData implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.service.example/";
    public String url = "";
    public int timeOut = 60000;
    /**
     * Set to this object, so start, finish and failure events settle the deferred below. If
     * another handler is assigned, events go there and this object's deferred is no longer settled
     * by them.
     */
    public IFensaLioEvents eventHandler;
    /**
     * Created once in the constructor, so every async call on the same instance returns this same
     * promise.
     */
    private Deferred deferred;

    public AudioConfigData()
    {
        this.eventHandler = this;
        deferred = new DeferredObject();
    }

    /**
     * Checks eventHandler before starting because every task step dereferences it. No extra HTTP
     * headers are sent.
     */
    public Promise audioConfigDataAsync(appAudioConfigDataRequest request) throws Exception {
        IFensaLioEvents eventHandler = this.eventHandler;
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IFensaLioEvents");
        else
            return audioConfigDataAsync(request, null);
    }

    /**
     * Returns the promise at once, before the request runs. onPreExecute runs on the thread that
     * calls execute, the SOAP call runs on a worker thread, and onPostExecute runs afterwards. A
     * rejection can therefore arrive from the worker before onPostExecute runs.
     */
    public Promise audioConfigDataAsync(final appAudioConfigDataRequest request, final List<HeaderProperty> headers) throws Exception {
        new AsyncTask<Void, Void, appAudioConfigDataResponse>() {
            protected void onPreExecute()
            {
                AudioConfigData.this.eventHandler.FensaLioStartedRequest();
            }
            protected appAudioConfigDataResponse doInBackground(final Void... params) {
                return AudioConfigData.this.audioConfigData(request, headers);
            }
            protected void onPostExecute(final appAudioConfigDataResponse result) {
                AudioConfigData.this.eventHandler.FensaLioEndedRequest();
                // A null result means a fault, an exception or a response with no properties was
                // already reported from the worker thread.
                if (result != null)
                    AudioConfigData.this.eventHandler.FensaLioFinished("audioConfigData", result);
            }
        }.execute(new Void [0]);
        return deferred.promise();
    }

    /**
     * Blocking network call with no extra headers, so it must not run on Android's main thread.
     */
    public appAudioConfigDataResponse audioConfigData(appAudioConfigDataRequest request) {
        return audioConfigData(request, null);
    }

    /**
     * Never throws. It returns the parsed response, or null after reporting the failure through
     * eventHandler.
     */
    public appAudioConfigDataResponse audioConfigData(appAudioConfigDataRequest request, List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet=false;
        SoapObject soapReq = new SoapObject("http://app.ws.api.service.example/", "audioConfigData");
        // Binds the request element name to the request class so the envelope serializes the
        // argument by that type.
        envelope.addMapping("http://app.ws.api.service.example/", "request", new appAudioConfigDataRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        // The path is fixed, and the server comes from the SoapSDKBase endpoint setting. timeOut is in
        // milliseconds, so 60000 is 60 s.
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/merchant/AppWS", timeOut);
        // Makes the transport keep the raw request and response text for inspection.
        androidHttpTransport.debug = true;
        try {
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.service.example/AppWS/audioConfigDataRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"http://app.ws.api.service.example/AppWS/audioConfigDataRequest\"", envelope);
            }
            // bodyIn holds either a SoapFault or the parsed body. A fault's faultstring becomes
            // the rejection message.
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
                    // Only the first property is read, and it must be a SoapObject. Any other type
                    // throws ClassCastException, which the catch below reports.
                    SoapObject j =  (SoapObject) result.getProperty(0);
                    appAudioConfigDataResponse resultVariable = new appAudioConfigDataResponse(j);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty audioConfigData response"));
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
        deferred.resolve(Data);
    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin AudioConfigData");
    }

    public void FensaLioFinishedWithException(Exception ex) {
        deferred.reject(ex);
    }
}
