/*
 * Sends one card-not-present purchase request to the AppWS SOAP service and returns the reply
 * either synchronously or through a jdeferred Promise. The async path hands the blocking call to
 * an AsyncTask worker. The worker builds a SOAP 1.0 envelope, posts it and turns the first child
 * of the reply body into a response object. onPostExecute resolves the deferred with any non-null
 * result, while failures are reported from the worker through FensaLioFinishedWithException, which
 * rejects the same deferred. The instance acts as its own event handler, which is what ties the
 * request to the promise.
 */
package com.belrirex.sdk.soap.calls.payRequest;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appSendPayCNPPurchaseRequest;
import com.FensaLio.WebServices.AppWS.appSendPayCNPPurchaseResponse;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PerformSendPayCNPPurchase implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler;
    /**
     * Created once per instance, and a DeferredObject settles only once, so an instance can back a
     * single async call; a second resolve or reject throws.
     */
    private Deferred deferred = new DeferredObject();

    public PerformSendPayCNPPurchase() {
        // The callbacks at the bottom feed the deferred only while this public field holds the
        // instance itself; any other handler decides on its own whether the promise ever settles.
        eventHandler = this;
    }

    public Promise performSendPayCNPPurchaseAsync(final appSendPayCNPPurchaseRequest request) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IFensaLioEvents");
        return performSendPayCNPPurchaseAsync(request, null);
    }

    /**
     * The promise is rejected on a fault or exception and resolved with the parsed response. If
     * the reply body has no properties, it is rejected.
     */
    public Promise performSendPayCNPPurchaseAsync(final appSendPayCNPPurchaseRequest request, final List<HeaderProperty> headers) throws Exception {
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
        // a rejection arrives from the worker thread while a resolution arrives from the main
        // thread.
        AsyncTask<Void, Void, appSendPayCNPPurchaseResponse> task = new AsyncTask<Void, Void, appSendPayCNPPurchaseResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appSendPayCNPPurchaseResponse doInBackground(Void... params) {
                return performSendPayCNPPurchase(request, headers);
            }

            @Override
            protected void onPostExecute(appSendPayCNPPurchaseResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means the failure was already reported, so only a non-null result
                // resolves.
                if (result != null)
                    eventHandler.FensaLioFinished("performSendPayCNPPurchase", result);
            }
        };
        // Must be called from the main thread: execute runs onPreExecute there, then returns while
        // the request proceeds on the worker.
        task.execute();
        return deferred.promise();
    }

    public appSendPayCNPPurchaseResponse performSendPayCNPPurchase(appSendPayCNPPurchaseRequest request) {
        return performSendPayCNPPurchase(request, null);
    }

    /**
     * Blocks on network I/O and never throws. Every failure is caught and passed to eventHandler,
     * and null is returned. With the default handler, a failure here rejects this instance's
     * deferred even when the method is called directly rather than through the async wrapper.
     */
    public appSendPayCNPPurchaseResponse performSendPayCNPPurchase(appSendPayCNPPurchaseRequest request, List<HeaderProperty> headers) {
        appSendPayCNPPurchaseResponse FensaLioReturn = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        // wrap Request object
        SoapObject input = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performSendPayCNPPurchase");
        Class typemapObj = new appSendPayCNPPurchaseRequest().getClass();
        // Maps the request element in the service namespace to the request class, so the
        // serializer can write the nested object.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", typemapObj);
        MarshalFloat marshalFloat = new MarshalFloat();
        // Registering MarshalFloat lets float, double and BigDecimal values inside the request be
        // marshalled.
        marshalFloat.register(envelope);
        input.addProperty("request", request);
        envelope.setOutputSoapObject(input);

        // timeOut is read at this point, so a change to it only affects calls that start
        // afterwards.
        HttpTransportSE transport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        transport.debug = true;
        try {
            if (headers != null) {
                transport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performSendPayCNPPurchaseRequest", envelope, headers);
            } else
                transport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performSendPayCNPPurchaseRequest", envelope);

            // A SOAP fault arrives as the body object rather than as an exception, so it is
            // wrapped in an Exception carrying the fault string, and the return value stays null.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault fault = (SoapFault) envelope.bodyIn;
                Exception exp = new Exception(fault.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(exp);
            } else {
                // A body that is neither a fault nor a SoapObject fails this cast and ends up in
                // the outer catch.
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getPropertyCount() > 0)
                    try {
                        // If the first child is not a SoapObject, the cast fails and the inner
                        // catch reports it, leaving the return value null.
                        SoapObject j = (SoapObject) result.getProperty(0);
                        FensaLioReturn = new appSendPayCNPPurchaseResponse(j);
                    } catch (Exception e) {
                        if (eventHandler != null)
                            eventHandler.FensaLioFinishedWithException(e);
                        e.printStackTrace();
                    }
                else if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty response body"));
            }
        } catch (Exception e) {
            // Transport errors and failed casts are reported here and force a null return.
            if (eventHandler != null)
                eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
            FensaLioReturn = null;
        }
        return FensaLioReturn;
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin PerformSendPayCNPPurchase");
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
