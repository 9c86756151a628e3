/*
 * Starts an airtime purchase over SOAP and hands back a jdeferred promise for the reply.
 * performAirtimePurchaseAsync runs performAirtimePurchase on an AsyncTask worker. The blocking
 * method serializes the request into a SOAP 1.0 envelope, posts it, and wraps the first body
 * property in appAirtimePurchaseResponse. Faults, empty bodies and exceptions go to eventHandler
 * and yield null. By default eventHandler is this object, so those reports reject the Deferred
 * made in the constructor, and a non-null result resolves it in onPostExecute.
 */
package com.belrirex.sdk.soap.calls.airtime;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appAirtimePurchaseRequest;
import com.FensaLio.WebServices.AppWS.appAirtimePurchaseResponse;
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

/**
 * Used to start the purchase of airtime
 */
public class PurchaseAirtime implements IFensaLioEvents {

    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    /**
     * Single Deferred per instance, shared across calls; once resolved or rejected it cannot
     * change state again.
     */
    private Deferred deferred;
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this so the interface callbacks settle the deferred; replacing it leaves the
     * promise unsettled by this class.
     */
    public IFensaLioEvents eventHandler = this;

    public PurchaseAirtime() {
        deferred = new DeferredObject<>();
    }

    public Promise performAirtimePurchaseAsync(final appAirtimePurchaseRequest request) {
        return performAirtimePurchaseAsync(request, null);
    }

    public Promise performAirtimePurchaseAsync(final appAirtimePurchaseRequest request, final List<HeaderProperty> headers) {
        AsyncTask<Void, Void, appAirtimePurchaseResponse> task = new AsyncTask<Void, Void, appAirtimePurchaseResponse>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread first, posting a progress notification before the request
                // starts.
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appAirtimePurchaseResponse doInBackground(Void... params) {
                return performAirtimePurchase(request, headers);
            }

            @Override
            protected void onPostExecute(appAirtimePurchaseResponse result) {
                // Only a non-null result resolves; a null one was already reported as a rejection
                // inside performAirtimePurchase.
                eventHandler.FensaLioEndedRequest();
                if (result != null)
                    eventHandler.FensaLioFinished("performAirtimePurchase", result);
            }
        };
        task.execute();
        return deferred.promise();
    }

    public appAirtimePurchaseResponse performAirtimePurchase(final appAirtimePurchaseRequest request) {
        return performAirtimePurchase(request, null);
    }

    public appAirtimePurchaseResponse performAirtimePurchase(final appAirtimePurchaseRequest request, final List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        // skipNullProperties keeps null request fields out of the envelope.
        envelope.skipNullProperties = true;

        SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performAirtimePurchase");
        // Ties the request element in the service namespace to appAirtimePurchaseRequest for
        // serialization.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appAirtimePurchaseRequest().getClass());
        rpc.addProperty("request", request);

        envelope.setOutputSoapObject(rpc);

        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
        try {
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/performAirtimePurchaseRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/performAirtimePurchaseRequest\"", envelope);
            }

            Object returnedEnvelope = envelope.bodyIn;
            // On a fault, its faultstring becomes the rejection Exception's message and the method
            // returns null.
            if (returnedEnvelope instanceof SoapFault) {
                SoapFault se = (SoapFault) returnedEnvelope;
                Exception ex = new Exception(se.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(ex);

            } else {
                // If bodyIn is null this cast succeeds, but getPropertyCount throws
                // NullPointerException, which is caught below.
                SoapObject result = (SoapObject) returnedEnvelope;
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);
                    // Property 0 must be a SoapObject; anything else throws ClassCastException
                    // into the catch.
                    appAirtimePurchaseResponse resultVariable = new appAirtimePurchaseResponse((SoapObject) obj);
                    return resultVariable;
                }
                // Reached only when the body has no properties, because the branch above returns.
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(new Exception("Response body has no properties"));
            }
        } catch (Exception e) {
            // Any exception from the transport, parsing or casts is reported as a rejection and
            // printed, and null is returned instead of rethrowing.
            if (eventHandler != null)
                eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex) {
        // The rejection value is the Exception itself, so failure handlers can inspect its type
        // and message.
        deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest() {
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin PurchaseAirtime");
    }

    @Override
    public void FensaLioFinished(String MethodName, Object Data) {
        deferred.resolve(Data);
    }

}
