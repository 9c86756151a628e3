/*
 * Calls the getDebts SOAP operation over HTTP with ksoap2 and reports the outcome through
 * IFensaLioEvents callbacks and a jdeferred promise. getDebtsAsync runs the blocking getDebts on
 * an AsyncTask and calls the handler before and after it. The default handler, this instance,
 * turns those callbacks into notify, resolve and reject on one shared Deferred. That Deferred is
 * created once per instance and can settle only once, so each instance serves a single
 * asynchronous request.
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

public class GetDebts implements IFensaLioEvents {
    public com.FensaLio.WebServices.AppWS.WS_Enums.SoapProtocolVersion soapVersion;
    public String NAMESPACE = "http://app.ws.api.cardserver.example/";
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this instance, so the callbacks below settle the deferred. With another handler,
     * that handler gets the callbacks instead, and the promise is settled only on the null-result
     * path.
     */
    public IFensaLioEvents eventHandler = this;
    /**
     * Created with the instance and never replaced, so later calls return a promise the first call
     * already settled.
     */
    Deferred deferred = new DeferredObject();

    public Promise getDebtsAsync(final appGetDebtsRequest request) {
        return getDebtsAsync(request, null);
    }

    /**
     * getDebts runs in doInBackground, and a failure rejects the deferred from that thread.
     * onPostExecute resolves with a non-null result. A response with no properties resolves the
     * promise with null.
     */
    public Promise getDebtsAsync(final appGetDebtsRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appGetDebtsResponse>() {
            @Override
            protected void onPreExecute() {
                GetDebts.this.eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appGetDebtsResponse doInBackground(Void... params) {               
                return GetDebts.this.getDebts(request, headers);
            }

            @Override
            protected void onPostExecute(appGetDebtsResponse result) {
                GetDebts.this.eventHandler.FensaLioEndedRequest();
                if (result != null) {
                    GetDebts.this.eventHandler.FensaLioFinished("getDebts", result);
                } else if (GetDebts.this.deferred.isPending()) {
                    GetDebts.this.deferred.resolve(null);
                }
            }
        }.execute(new Void[0]);
        return this.deferred.promise();
    }

    public appGetDebtsResponse getDebts(appGetDebtsRequest request) {
        return getDebts(request, null);
    }

    public appGetDebtsResponse getDebts(appGetDebtsRequest request, List<HeaderProperty> headers) {
        Log.d("appGetDebtsRequest", "start");
        // SOAP 1.0 envelope with no xsi:type attributes and non-.NET encoding; null properties are
        // left out of the request.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.skipNullProperties=true;
        SoapObject request_ = new SoapObject("http://app.ws.api.cardserver.example/", "getDebts");
		// Maps the "request" element in this namespace to appGetDebtsRequest for serializing the
		// argument.
		envelope.addMapping("http://app.ws.api.cardserver.example/", "request", new appGetDebtsRequest().getClass());
        request_.addProperty("request", request);
        envelope.setOutputSoapObject(request_);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(this.url,this.timeOut);
        appGetDebtsResponse result = null;
        try {
            if (headers != null) {
                // The SOAPAction value includes its surrounding double quotes; custom HTTP headers
                // are sent only when a list is given.
                androidHttpTransport.call("\"http://app.ws.api.cardserver.example/AppWS/getDebtsRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.example/AppWS/getDebtsRequest\"", envelope);
            }
            Object retObj = envelope.bodyIn;
            // A SOAP fault is reported as an exception that carries the fault string, and result
            // stays null.
            if (retObj instanceof SoapFault) {
                Exception ex = new Exception(((SoapFault) retObj).faultstring);
                if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(ex);
                }
            } else {
                SoapObject result_ = (SoapObject) retObj;
                // An empty response body yields null. Otherwise the first property must be a
                // SoapObject; any other type throws ClassCastException, which the catch below
                // reports like a transport error.
                if (result_.getPropertyCount() > 0) {
                    Object obj = result_.getProperty(0);   
                    result = new appGetDebtsResponse((SoapObject) obj);
                }
            }
        } catch (Exception e) {
            // Network, timeout and parsing errors all reach the handler and leave the returned
            // value null.
            if (this.eventHandler != null) {
                this.eventHandler.FensaLioFinishedWithException(e);
            }
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void FensaLioStartedRequest() {
        // Sends a progress note to promise listeners; it runs in onPreExecute on the UI thread.
        this.deferred.notify("Begin GetDebts SOAP");

    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {
        this.deferred.resolve(Data);
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex) {
        this.deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest() {
    }
}
