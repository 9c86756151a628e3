/*
 * Submits a card-not-present purchase to the AppWS SOAP service and exposes the result as a
 * jdeferred promise. The instance is its own IFensaLioEvents handler, so the callbacks at the end
 * settle its single deferred. The async method runs the blocking performCNPPurchase on an
 * AsyncTask and resolves the promise on the main thread with a non-null response. Faults, empty
 * bodies and exceptions instead reject it from the worker thread with the raw Exception, before
 * onPostExecute runs.
 */
package com.belrirex.sdk.soap.calls.cnp;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appCNPPurchaseRequest;
import com.FensaLio.WebServices.AppWS.appCNPPurchaseResponse;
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

public class PerformCNPPurchase implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.cardserver.example/";
    public String url = "";
    public int timeOut = 60000;
    /**
     * onPreExecute calls this without a null check, so it must be set before an async call.
     */
    public IFensaLioEvents eventHandler;
    /**
     * Created once and never replaced, so each instance settles one promise.
     */
    private Deferred deferred = new DeferredObject<>();

    public PerformCNPPurchase()
    {
        eventHandler = this;
    }

    public Promise performCNPPurchaseAsync(final appCNPPurchaseRequest request)
    {
        // Null headers select the transport call that sends no extra HTTP headers.
        final List<HeaderProperty> headers= null;
        return performCNPPurchaseAsync(request,headers);
    }

    public Promise performCNPPurchaseAsync(final appCNPPurchaseRequest request, final List<HeaderProperty> headers)
    {
        AsyncTask<Void, Void, appCNPPurchaseResponse> task = new AsyncTask<Void, Void, appCNPPurchaseResponse>() {
            protected void onPreExecute()
            {
                eventHandler.FensaLioStartedRequest();
            }
            @Override
            protected appCNPPurchaseResponse doInBackground(Void... arg0) {
                return performCNPPurchase(request,headers);
            }
            @Override
            protected void onPostExecute(appCNPPurchaseResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means a fault, an exception or an empty body; all three have
                // already rejected the promise.
                if (result != null)
                    eventHandler.FensaLioFinished("performCNPPurchase", result);
            }
        };
        // execute must happen on the main thread, and the returned promise stays pending until the
        // worker finishes.
        task.execute();

        return deferred.promise();
    }

    /**
     * Runs performCNPPurchase without extra HTTP headers.
     */
    public appCNPPurchaseResponse performCardPurchase(final appCNPPurchaseRequest request) {
        final List<HeaderProperty> headers= null;
        return performCNPPurchase(request,headers);
    }


    /**
     * Blocks on the network, so it must not run on the main thread. It returns null after
     * reporting a fault, an exception or an empty body.
     */
    public appCNPPurchaseResponse performCNPPurchase(final appCNPPurchaseRequest request, List<HeaderProperty> headers) {


        // Builds a SOAP 1.0 envelope; null request fields are skipped and no xsi:type attributes
        // are written.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.skipNullProperties = true;
        SoapObject request_AppWS = new SoapObject("http://app.ws.api.cardserver.example/", "performCNPPurchase");


        // Registers appCNPPurchaseRequest under the "request" element so the serializer can write
        // the argument's fields.
        envelope.addMapping("http://app.ws.api.cardserver.example/", "request", new appCNPPurchaseRequest().getClass());
        request_AppWS.addProperty("request",request);

        envelope.setOutputSoapObject(request_AppWS);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/payments/AppWS", timeOut);
        // Keeps the raw request and response XML in the transport's requestDump and responseDump.
        androidHttpTransport.debug = true;
        try {

            // The quoted soapAction is sent with its double quotes as part of the header value.
            if (headers != null)
                androidHttpTransport.call("\"http://app.ws.api.cardserver.example/AppWS/performCNPPurchaseRequest\"", envelope,headers);
            else
                androidHttpTransport.call("\"http://app.ws.api.cardserver.example/AppWS/performCNPPurchaseRequest\"", envelope);

            Object response = envelope.bodyIn;

            if (response instanceof SoapFault) {
                SoapFault fault = (SoapFault)response;
                // The faultstring becomes the exception message seen by the rejection handler.
                Exception ex=new Exception(fault.faultstring);
                if (eventHandler!=null)
                    eventHandler.FensaLioFinishedWithException(ex);
            }
            else {

                SoapObject result = (SoapObject) response;

                if (result.getPropertyCount() > 0) {

                    // Only the first child of the body is turned into the response; any others are
                    // ignored.
                    SoapObject j = (SoapObject) result.getProperty(0);

                    return new appCNPPurchaseResponse(j);
                } else if (eventHandler != null) {
                    // An empty body is reported as an Exception, so the async promise is rejected
                    // rather than resolved with null.
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty performCNPPurchase response"));
                }
            }
        } catch (Exception e) {
            if (eventHandler!=null)
                eventHandler.FensaLioFinishedWithException(e);
            // Printed even when no handler is set.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void FensaLioStartedRequest() {
        // Sent from onPreExecute, on the main thread, before the request starts.
        deferred.notify("Begin PerformCNPPurchase");
    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {

        // Only reached from onPostExecute with a non-null response, so resolution happens on the
        // main thread.
        deferred.resolve(Data);
    }
    @Override
    public void FensaLioFinishedWithException(Exception ex) {

        // Rejects with the bare Exception, so failure handlers get the fault or error itself
        // rather than a response object.
        deferred.reject(ex);
    }
    @Override
    public void FensaLioEndedRequest() {

    }
}
