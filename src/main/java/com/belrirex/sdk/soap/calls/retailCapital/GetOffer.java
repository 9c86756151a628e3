/*
 * Sends a getOffer SOAP 1.1 request to the AppWS service and parses the reply into an
 * appGetOfferResponse, either blocking or through a jdeferred promise. The async overload runs the
 * blocking getOffer on an AsyncTask worker. While the instance is its own eventHandler,
 * onPreExecute sends a progress notify, each failure inside getOffer rejects the deferred from the
 * worker thread, and onPostExecute resolves it with a non-null result.
 */
package com.belrirex.sdk.soap.calls.retailCapital;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetOfferRequest;
import com.FensaLio.WebServices.AppWS.appGetOfferResponse;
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

public class GetOffer implements IFensaLioEvents {

    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";

    /**
     * Milliseconds for the transport, 60000 by default (60 s). Each call reads it when it builds
     * the transport, so set it before the call starts.
     */
    public int timeOut;

    public IFensaLioEvents eventHandler;

    /**
     * Created once per instance, so every async call on the same instance returns the same
     * promise.
     */
    private Deferred deferred;

    public GetOffer() {
        timeOut = 60000;
        // this instance handles its own events and forwards them to the promise
        eventHandler = this;
        // instantiate promise
        deferred = new DeferredObject();
    }

    // Async method --> EventHandler required
    public Promise getOfferAsync(final appGetOfferRequest request) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IFensaLioEvents");
        return getOfferAsync(request, null);
    }

    /**
     * Returns the promise right after starting the task. Non-null headers go out as extra HTTP
     * headers on the call.
     */
    public Promise getOfferAsync(final appGetOfferRequest request, final List<HeaderProperty> headers) throws Exception {
        AsyncTask<Void, Void, appGetOfferResponse> mService = new AsyncTask<Void, Void, appGetOfferResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appGetOfferResponse doInBackground(Void... params) {
                return getOffer(request,headers
                );
            }

            @Override
            protected void onPostExecute(appGetOfferResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means a fault, an exception or an empty body. All three were
                // already rejected from the worker thread.
                if (result != null)
                    eventHandler.FensaLioFinished("getOffer", result);

            }
        };

        mService.execute();

        return deferred.promise();
    }

    /**
     * Blocks for the whole HTTP exchange, so it must run off the main thread, where Android by
     * default throws NetworkOnMainThreadException.
     */
    public appGetOfferResponse getOffer(appGetOfferRequest request) {
        return getOffer(request,null
        );
    }

    /**
     * Before each null return, an exception is reported to eventHandler when one is set. With the
     * default handler, even a blocking call therefore rejects the instance's deferred.
     */
    public appGetOfferResponse getOffer(appGetOfferRequest request, List<HeaderProperty> headers
    ) {
        int VER12 = SoapEnvelope.VER11;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(VER12);

        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getOffer");
        appGetOfferRequest request2 = new appGetOfferRequest();
        // Registers the request class for the request element so ksoap2 can serialize it. request2
        // is used only for its class.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", request2.getClass());
        soapReq.addProperty("request", request);

        envelope.setOutputSoapObject(soapReq);


        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);


        // Enable for debugging
        androidHttpTransport.debug = true;

        try {
            if (headers != null)
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getOfferRequest", envelope, headers);
            else
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getOfferRequest", envelope);

            // Receive envelope to process SoapObject and return after finishing
            Object retObj = envelope.bodyIn;
            // ksoap2 leaves a parsed fault in bodyIn rather than throwing it. The fault string
            // becomes the rejection, and the method falls through to return null.
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;

                Exception ex = new Exception(fault.faultstring);

                if (this.eventHandler != null)
                    this.eventHandler.FensaLioFinishedWithException(ex);

            } else {
                // A body that is neither a fault nor a SoapObject makes this cast throw, and the
                // catch rejects.
                SoapObject result = (SoapObject) retObj;
                // Only the first property is read. A body with none is rejected and returns
                // null.
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);

                    // Property 0 must itself be a SoapObject. A primitive there throws
                    // ClassCastException into the catch.
                    com.FensaLio.WebServices.AppWS.appGetOfferResponse result2 = new com.FensaLio.WebServices.AppWS.appGetOfferResponse((SoapObject) obj);


                    return result2;
                } else if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty getOffer response"));
                }

            }
        } catch (Exception e) {

            // Timeouts, I/O and XML parse errors from call, and failed casts, all end here and
            // return null.
            if (this.eventHandler != null)
                this.eventHandler.FensaLioFinishedWithException(e);

            e.printStackTrace();

        }
        return null;

    }

    public void FensaLioFinished(String methodName, Object Data) {

        deferred.resolve(Data);
    }

    public void FensaLioFinishedWithException(Exception ex) {
        // Reached on the worker thread from inside getOffer, never from onPostExecute.
        deferred.reject(ex);
    }

    public void FensaLioEndedRequest() {

    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetOffer");
    }

}
