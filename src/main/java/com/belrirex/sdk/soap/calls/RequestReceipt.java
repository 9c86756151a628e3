/*
 * Requests a receipt over SOAP on an AsyncTask and reports the result through a JDeferred promise.
 * getRequestReceiptAsync notifies progress on the main thread, runs getRequestReceipt on a worker
 * thread to post the envelope to /service/AppWS and parse the body's first child, then resolves
 * with the parsed appRequestReceiptResponse. Faults, empty bodies and exceptions reject from the
 * worker thread with an appRequestReceiptResponse whose responseDesc holds the exception text.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appRequestReceiptRequest;
import com.FensaLio.WebServices.AppWS.appRequestReceiptResponse;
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

public class RequestReceipt implements IFensaLioEvents {
    public String NAMESPACE = "http://soap.api.example/";
    public String url = "";
    /**
     * Timeout in milliseconds for the transport; the default 60000 is 60 seconds.
     */
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler = this;
    /**
     * Shared by every call on this instance, so all calls return its promise.
     */
    private Deferred deferred = new DeferredObject();

    public Promise getRequestReceiptAsync(final appRequestReceiptRequest request) {
        return getRequestReceiptAsync(request, null);
    }

    /**
     * The public overload passes null headers, so the worker always takes the plain transport
     * call.
     */
    private Promise getRequestReceiptAsync(final appRequestReceiptRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appRequestReceiptResponse>() {
            protected void onPreExecute() {
                RequestReceipt.this.eventHandler.FensaLioStartedRequest();
            }

            protected appRequestReceiptResponse doInBackground(Void... arg0) {
                return RequestReceipt.this.getRequestReceipt(request, headers);
            }

            // Runs on the main thread; a null result means the worker already rejected the
            // promise.
            protected void onPostExecute(appRequestReceiptResponse result) {
                RequestReceipt.this.eventHandler.FensaLioEndedRequest();
                if (result != null) {
                    RequestReceipt.this.eventHandler.FensaLioFinished("getRequestReceipt", result);
                }
            }
        }.execute(new Void[0]);
        return this.deferred.promise();
    }

    private appRequestReceiptResponse getRequestReceipt(appRequestReceiptRequest request) {
        return getRequestReceipt(request, null);
    }

    public appRequestReceiptResponse getRequestReceipt(appRequestReceiptRequest request, List<HeaderProperty> headers) {
        // Version 110 is ksoap2's SOAP 1.1 envelope value; null request fields are skipped.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.skipNullProperties = true;
        SoapObject soapReq = new SoapObject("http://soap.api.example/", "requestReceipt");
        envelope.addMapping("http://soap.api.example/", "request", new appRequestReceiptRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/service/AppWS", this.timeOut);

        try {
            // Asks the server to close the connection after the reply; a failure to set the header
            // is only logged.
            androidHttpTransport.getServiceConnection().setRequestProperty("Connection", "close");
        } catch (Exception e) {
            LoggerHelper.logWarn("ERROR", "COULD NOT SET CONNECTION CLOSE");
        }
        try {
            if (headers != null) {
                // Both branches send the same unquoted action; headers only add HTTP headers.
                androidHttpTransport.call("http://soap.api.example/AppWS/requestReceiptRequest", envelope, headers);
            } else {
                androidHttpTransport.call("http://soap.api.example/AppWS/requestReceiptRequest", envelope);
            }
            Object retObj = envelope.bodyIn;
            // A fault rejects through the handler, then the method returns null.
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(ex);
                }
            } else {
                SoapObject result = (SoapObject) retObj;
                // An empty body returns null and is reported to the handler as an exception.
                if (result.getPropertyCount() > 0) {
                    SoapObject j = (SoapObject) result.getProperty(0);
                    appRequestReceiptResponse resultVariable = new appRequestReceiptResponse(j);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty requestReceipt response"));
                }
            }
        } catch (Exception e) {

            // Covers network errors, timeouts and a body that is not a SoapObject.
            if (eventHandler != null) {
                eventHandler.FensaLioFinishedWithException(e);
            }

            e.printStackTrace();
        }
        return null;
    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetDeviceAuth SOAP");
    }

    public void FensaLioFinished(String methodName, Object Data) {
        deferred.resolve(Data);
    }

    public void FensaLioFinishedWithException(Exception ex) {
        // Rejects with a response object rather than the exception; for an empty body,
        // responseDesc becomes "java.lang.Exception: Empty requestReceipt response".
        appRequestReceiptResponse resp = new appRequestReceiptResponse();
        resp.responseDesc = ex.toString();
        deferred.reject(resp);
    }

    public void FensaLioEndedRequest() {
    }
}
