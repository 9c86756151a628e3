/*
 * Sends a receipt over SOAP on an AsyncTask and reports through a JDeferred promise.
 * sendReceiptAsync notifies progress on the main thread, runs sendReceipt on a worker thread to
 * post the envelope to /service/AppWS and parse the body's first child, then resolves with the
 * parsed appSendReceiptResponse. Faults, empty bodies and exceptions reject from the worker thread
 * with the Exception object itself. The blocking sendReceipt methods are public, so they can also
 * be called directly off the main thread.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appSendReceiptRequest;
import com.FensaLio.WebServices.AppWS.appSendReceiptResponse;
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

public class RequestSendReceipt implements IFensaLioEvents {
    public String NAMESPACE = "http://soap.api.example/";
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler = this;
    /**
     * Shared by every call on this instance, so all calls return its promise.
     */
    Deferred deferred = new DeferredObject();

    /**
     * Seconds in, milliseconds stored: 45 becomes 45000; only transports built afterwards use it.
     */
    public void setTimeOut(int timeOut_in_seconds) {
        this.timeOut = timeOut_in_seconds * 1000;
    }

    public Promise sendReceiptAsync(final appSendReceiptRequest request) {
        return sendReceiptAsync(request, null);
    }

    /**
     * Public, unlike the other calls, so callers can pass extra HTTP headers; the one-argument
     * form passes null.
     */
    public Promise sendReceiptAsync(final appSendReceiptRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appSendReceiptResponse>() {
            protected void onPreExecute() {
                RequestSendReceipt.this.eventHandler.FensaLioStartedRequest();
            }

            protected appSendReceiptResponse doInBackground(Void... arg0) {
                return RequestSendReceipt.this.sendReceipt(request, headers);
            }

            // Runs on the main thread; a null result means the worker already rejected the
            // promise.
            protected void onPostExecute(appSendReceiptResponse result) {
                RequestSendReceipt.this.eventHandler.FensaLioEndedRequest();
                if (result != null) {
                    RequestSendReceipt.this.eventHandler.FensaLioFinished("sendReceipt", result);
                }
            }
        }.execute(new Void[0]);
        return this.deferred.promise();
    }

    public appSendReceiptResponse sendReceipt(appSendReceiptRequest request) {
        return sendReceipt(request, null);
    }

    public appSendReceiptResponse sendReceipt(appSendReceiptRequest request, List<HeaderProperty> headers) {
        // Version 100 is ksoap2's SOAP 1.0 envelope value; implicitTypes leaves out xsi:type
        // attributes.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject soapReq = new SoapObject("http://soap.api.example/", "sendReceipt");
        envelope.addMapping("http://soap.api.example/", "request", new appSendReceiptRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/service/AppWS", this.timeOut);


        try {
            if (headers != null) {
                // Both branches send the same unquoted action; headers only add HTTP headers.
                androidHttpTransport.call("http://soap.api.example/AppWS/sendReceiptRequest", envelope, headers);
            } else {
                androidHttpTransport.call("http://soap.api.example/AppWS/sendReceiptRequest", envelope);
            }
            Object retObj = envelope.bodyIn;
            // A fault rejects through the handler, then the method returns null.
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(ex);
                }
            } else {
                SoapObject result = (SoapObject) retObj;
                // The response is the body's first child. An empty body rejects the promise and
                // returns null.
                if (result.getPropertyCount() > 0) {
                    SoapObject j = (SoapObject) result.getProperty(0);
                    appSendReceiptResponse resultVariable = new appSendReceiptResponse(j);
                    return resultVariable;
                }
                if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty sendReceipt response"));
                }
            }
        } catch (Exception e) {

            // Covers network errors, timeouts and a body that is not a SoapObject.
            if (this.eventHandler != null) {
                this.eventHandler.FensaLioFinishedWithException(e);
            }

            e.printStackTrace();
        }
        return null;
    }

    public void FensaLioStartedRequest() {
        this.deferred.notify("Begin RequestSendReceipt SOAP");
    }

    public void FensaLioFinished(String methodName, Object Data) {
        this.deferred.resolve(Data);
    }

    public void FensaLioFinishedWithException(Exception ex) {
        // Failure callbacks receive the raw Exception, e.g. one whose message is "Empty
        // sendReceipt response" for an empty body.
        this.deferred.reject(ex);
    }

    public void FensaLioEndedRequest() {
    }
}
