/*
 * Requests a Posify receipt over SOAP on an AsyncTask and reports through a JDeferred promise.
 * getRequestPosifyReceiptAsync notifies progress, runs getRequestPosifyReceipt on a worker thread,
 * and on the main thread resolves the deferred with the parsed appRequestPosifyReceiptResponse.
 * Faults, empty bodies and exceptions reach FensaLioFinishedWithException on the worker thread,
 * which rejects with an appRequestReceiptResponse carrying the exception text. A null result
 * therefore leaves onPostExecute nothing to do, since the promise is already rejected.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appRequestPosifyReceiptRequest;
import com.FensaLio.WebServices.AppWS.appRequestPosifyReceiptResponse;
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

public class RequestPosifyReceipt implements IFensaLioEvents {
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

    public Promise getRequestPosifyReceiptAsync(final appRequestPosifyReceiptRequest request) {
        return getRequestPosifyReceiptAsync(request, null);
    }

    /**
     * The public overload passes null headers, so it always takes the two-argument transport call
     * below.
     */
    private Promise getRequestPosifyReceiptAsync(final appRequestPosifyReceiptRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appRequestPosifyReceiptResponse>() {
            protected void onPreExecute() {
                RequestPosifyReceipt.this.eventHandler.FensaLioStartedRequest();
            }

            protected appRequestPosifyReceiptResponse doInBackground(Void... arg0) {
                return RequestPosifyReceipt.this.getRequestPosifyReceipt(request, headers);
            }

            // Runs on the main thread; a null result was already rejected from the worker, so only
            // a parsed response resolves the promise here.
            protected void onPostExecute(appRequestPosifyReceiptResponse result) {
                RequestPosifyReceipt.this.eventHandler.FensaLioEndedRequest();
                if (result != null) {
                    RequestPosifyReceipt.this.eventHandler.FensaLioFinished("getRequestPosifyReceipt", result);
                }
            }
        }.execute(new Void[0]);
        return this.deferred.promise();
    }

    private appRequestPosifyReceiptResponse getRequestReceipt(appRequestPosifyReceiptRequest request) {
        return getRequestPosifyReceipt(request, null);
    }

    public appRequestPosifyReceiptResponse getRequestPosifyReceipt(appRequestPosifyReceiptRequest request, List<HeaderProperty> headers) {
        // Version 110 is ksoap2's SOAP 1.1 envelope value; null fields of the request are left out
        // of the message.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.skipNullProperties = true;
        SoapObject soapReq = new SoapObject("http://soap.api.example/", "requestPosifyReceipt");
        envelope.addMapping("http://soap.api.example/", "request", new appRequestPosifyReceiptRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/service/AppWS", this.timeOut);

        try {
            // Asks the server to close the connection after the reply; if setting the header
            // throws, a warning is logged and the request still goes out.
            androidHttpTransport.getServiceConnection().setRequestProperty("Connection", "close");
        } catch (Exception e) {
            LoggerHelper.logWarn("ERROR", "COULD NOT SET CONNECTION CLOSE");
        }
        try {
            if (headers != null) {
                // Both branches send the same unquoted action; the headers list only adds HTTP
                // headers to the request.
                androidHttpTransport.call("http://soap.api.example/AppWS/requestPosifyReceiptRequest", envelope, headers);
            } else {
                androidHttpTransport.call("http://soap.api.example/AppWS/requestPosifyReceiptRequest", envelope);
            }
            Object retObj = envelope.bodyIn;
            // A fault rejects through the handler and the method falls through to return null.
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(ex);
                }
            } else {
                SoapObject result = (SoapObject) retObj;
                // The response is the body's first child. An empty body returns null and reports
                // an exception to the handler.
                if (result.getPropertyCount() > 0) {
                    SoapObject j = (SoapObject) result.getProperty(0);
                    appRequestPosifyReceiptResponse resultVariable = new appRequestPosifyReceiptResponse(j);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty requestPosifyReceipt response"));
                }
            }
        } catch (Exception e) {
            // Network errors, timeouts and a body that is not a SoapObject all end here.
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
        // Rejections carry a response object, not the exception: responseDesc holds ex.toString(),
        // e.g. "java.lang.Exception: Empty requestPosifyReceipt response".
        appRequestReceiptResponse resp = new appRequestReceiptResponse();
        resp.responseDesc = ex.toString();
        deferred.reject(resp);
    }

    public void FensaLioEndedRequest() {
    }
}
