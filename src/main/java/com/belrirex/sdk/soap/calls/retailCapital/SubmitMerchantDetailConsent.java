/*
 * Posts a submitMerchantDetailConsent SOAP 1.1 call to the AppWS service and maps the reply into
 * an appSubmitConsentResponse, blocking or via a jdeferred promise.
 * submitMerchantDetailConsentAsync hands the blocking method to an AsyncTask. With the default
 * handler, which is the instance itself, onPreExecute notifies the deferred, every failure path
 * inside the blocking method rejects it from the worker thread, and onPostExecute resolves it with
 * any non-null result. One deferred lives as long as the object and is shared by every async call.
 */
package com.belrirex.sdk.soap.calls.retailCapital;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appSubmitConsentRequest;
import com.FensaLio.WebServices.AppWS.appSubmitConsentResponse;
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

public class SubmitMerchantDetailConsent implements IFensaLioEvents {

    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";

    public int timeOut;

    /**
     * Public and replaceable. A different handler takes over all four callbacks, and the deferred
     * then gets no notify, resolve or reject from this class.
     */
    public IFensaLioEvents eventHandler;

    private Deferred deferred;

    public SubmitMerchantDetailConsent() {
        timeOut = 60000;
        // this instance handles its own events and forwards them to the promise
        eventHandler = this;
        // instantiate promise
        deferred = new DeferredObject();
    }

    // Async method --> EventHandler required
    public Promise submitMerchantDetailConsentAsync(final appSubmitConsentRequest request) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IFensaLioEvents");
        return submitMerchantDetailConsentAsync(request, null);
    }

    public Promise submitMerchantDetailConsentAsync(final appSubmitConsentRequest request, final List<HeaderProperty> headers) throws Exception {
        AsyncTask<Void, Void, appSubmitConsentResponse> mService = new AsyncTask<Void, Void, appSubmitConsentResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appSubmitConsentResponse doInBackground(Void... params) {
                // Executes on the worker thread, so rejections raised inside the blocking call
                // happen there, while resolve happens back on the main thread.
                return submitMerchantDetailConsent(request
                        , headers
                );
            }

            @Override
            protected void onPostExecute(appSubmitConsentResponse result) {
                eventHandler.FensaLioEndedRequest();
                // Null covers a fault, an exception and an empty body. All three reject, from
                // within the background call.
                if (result != null)
                    eventHandler.FensaLioFinished("submitMerchantDetailConsent", result);

            }
        };

        mService.execute();

        return deferred.promise();
    }

    public appSubmitConsentResponse submitMerchantDetailConsent(appSubmitConsentRequest request) {
        return submitMerchantDetailConsent(request
                , null
        );
    }

    /**
     * Builds the request body and calls the endpoint. It returns the first response property,
     * parsed, or null after reporting the failure to eventHandler when one is set.
     */
    public appSubmitConsentResponse submitMerchantDetailConsent(appSubmitConsentRequest request, List<HeaderProperty> headers
    ) {
        int VER12 = SoapEnvelope.VER11;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(VER12);

        // No xsi:type attributes are written, and ksoap2's non-.NET encoding is used.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "submitMerchantDetailConsent");
        appSubmitConsentRequest request2 = new appSubmitConsentRequest();
        // Tells ksoap2 which class backs the request element. request2 exists only to supply that
        // class.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", request2.getClass());
        soapReq.addProperty("request", request);

        envelope.setOutputSoapObject(soapReq);


        // The server comes from the shared SoapSDKBase endpoint setting and the path is fixed. timeOut
        // is in milliseconds (60000 = 60 s).
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);


        // Enable for debugging
        androidHttpTransport.debug = true;

        try {
            // Both branches send the same SOAPAction. Non-null headers are added as extra HTTP
            // headers.
            if (headers != null)
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/submitMerchantDetailConsentRequest", envelope, headers);
            else
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/submitMerchantDetailConsentRequest", envelope);

            // Receive envelope to process SoapObject and return after finishing
            Object retObj = envelope.bodyIn;
            // A server fault arrives in bodyIn instead of as an exception. It rejects with the
            // fault string, and the method returns null.
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;

                Exception ex = new Exception(fault.faultstring);

                if (this.eventHandler != null)
                    this.eventHandler.FensaLioFinishedWithException(ex);

            } else {
                SoapObject result = (SoapObject) retObj;
                // Only property 0 is parsed. A body with zero properties rejects with a fixed
                // message and returns null.
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);

                    // A first property that is not a SoapObject fails this cast and is handled by
                    // the catch below.
                    com.FensaLio.WebServices.AppWS.appSubmitConsentResponse result2 = new com.FensaLio.WebServices.AppWS.appSubmitConsentResponse((SoapObject) obj);


                    return result2;
                } else if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty submitMerchantDetailConsent response"));
                }

            }
        } catch (Exception e) {

            // Catches I/O errors, timeouts after timeOut milliseconds, XML parse errors and cast
            // failures alike.
            if (this.eventHandler != null)
                this.eventHandler.FensaLioFinishedWithException(e);

            e.printStackTrace();

        }
        return null;

    }

    public void FensaLioFinished(String methodName, Object Data) {

        // methodName is ignored, and the response becomes the promise's done value.
        deferred.resolve(Data);
    }

    public void FensaLioFinishedWithException(Exception ex) {
        deferred.reject(ex);
    }

    public void FensaLioEndedRequest() {

    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin SubmitMerchantDetailsConsent");
    }

}
