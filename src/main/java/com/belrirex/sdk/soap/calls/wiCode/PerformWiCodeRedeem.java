/*
 * Posts a WiCode redemption request to the AppWS SOAP service and returns the parsed reply, either
 * blocking or through a jdeferred promise. performWiCodeRedeemAsync wraps the blocking method in
 * an AsyncTask. Its pre-execute step signals progress, the background step does the HTTP call, and
 * the post-execute step settles the promise from two nested response codes. Faults, empty bodies
 * and thrown errors are reported through eventHandler while still on the worker thread. The
 * default handler is the instance itself, which maps these events onto the single deferred field.
 */
package com.belrirex.sdk.soap.calls.wiCode;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appWiCodeRedeemRequest;
import com.FensaLio.WebServices.AppWS.appWiCodeRedeemResponse;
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

/**
 * Perform user redemption of a WiCode
 */
public class PerformWiCodeRedeem implements IFensaLioEvents {

    public String NAMESPACE = SoapSDKBase.server_namespace;
    public String url = "";
    public int timeOut = 60000;
    /**
     * Points at this object so the callbacks settle the deferred. A replacement handler receives
     * start, success and exception events, while response-code rejections below still bypass it.
     */
    public IFensaLioEvents eventHandler = this;

    /**
     * A single deferred serves every async call made on this instance.
     */
    private Deferred deferred;

    /**
     * Constructor of PerformWiCodeRedeem
     */
    public PerformWiCodeRedeem()
    {
        this.deferred = new DeferredObject();
    }

    /**
     * Asynchronous call of method performWiCodeRedeem
     * @param request "Request Details".
     * @return promise with "Response Details" by callback.
     */
    public Promise performWiCodeRedeemAsync(final appWiCodeRedeemRequest request) {
        return performWiCodeRedeemAsync(request, null);
    }

    /**
     * Asynchronous call of method performWiCodeRedeem
     * @param request "Request Details".
     * @return promise with "Response Details" by callback.
     */
    public Promise performWiCodeRedeemAsync(final appWiCodeRedeemRequest request, final List<HeaderProperty> headers) {

        AsyncTask<Void, Void, appWiCodeRedeemResponse> task = new AsyncTask<Void, Void, appWiCodeRedeemResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appWiCodeRedeemResponse doInBackground(Void... voids) {
                return performWiCodeRedeem(request, headers);
            }


            @Override
            protected void onPostExecute(appWiCodeRedeemResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result, an empty body included, was already reported through
                // FensaLioFinishedWithException.
                if( result != null ){
                    // Both levels must report "-1" for the promise to resolve. For example, an
                    // outer code of "2" rejects with the whole result, and an outer "-1" with a
                    // nested "7" rejects with the nested response instead.
                    if(result.responseCode.equals("-1")){
                        if(result.response.responseCode.equals("-1"))
                            eventHandler.FensaLioFinished("performWiCodeRedeem", result);
                        else
                            deferred.reject(result.response);
                    }else{
                        deferred.reject(result);
                    }
                }
            }
        }.execute();

        // The promise is handed back right away and is settled later on the main thread or, for
        // reported failures, on the worker thread.
        return this.deferred.promise();
    }

    /**
     * Method performWiCodeRedeem
     * @param request "Request Details".
     * @return "Response Details".
     */
    public appWiCodeRedeemResponse performWiCodeRedeem(appWiCodeRedeemRequest request)
    {
        return performWiCodeRedeem(request, null);
    }

    /**
     * Method performWiCodeRedeem
     * @param request "Request Details".
     * @return "Response Details".
     */
    public appWiCodeRedeemResponse performWiCodeRedeem(appWiCodeRedeemRequest request, List<HeaderProperty> headers)
    {
        /**
         * Create request envelope
         */
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.implicitTypes=true;
        envelope.dotNet = false;
        // Request fields that are null are omitted from the serialized XML.
        envelope.skipNullProperties = true;
        SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/","performWiCodeRedeem");

        // Register the request type mapping on the envelope.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appWiCodeRedeemRequest().getClass());

        // Add the request item/object to the request.
        soapReq.addProperty("request",request);

        // Assign it as the body of the request
        envelope.setOutputSoapObject(soapReq);

        // The host comes from SoapSDKBase; timeOut is in milliseconds, 60000 by default.
        HttpTransportSE httpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);

        try {
            // The surrounding double quotes are part of the value sent in the SOAPAction header.
            String SOAP_ACTION = "\"http://app.ws.api.cardserver.elrora.com/AppWS/performWiCodeRedeemRequest\"";
            if(headers != null)
                httpsTransport.call(SOAP_ACTION, envelope, headers);
            else
                httpsTransport.call(SOAP_ACTION, envelope);

            Object retObj = envelope.bodyIn;


            // The fault string is the only detail kept from a SOAP fault; the method then falls
            // through to return null.
            if (retObj instanceof SoapFault){
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if(this.eventHandler != null)
                    this.eventHandler.FensaLioFinishedWithException(ex);

            }else {
                // If the body is not a SoapObject, this cast throws and the catch reports it.
                SoapObject result = (SoapObject)retObj;

                if (result.getPropertyCount() > 0) {
                    // Only the first child element is turned into the response object; any other
                    // children are not read.
                    SoapObject j = (SoapObject) result.getProperty(0);
                    return new appWiCodeRedeemResponse(j);
                } else if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty performWiCodeRedeem response"));
                }
            }

        } catch (Exception e) {
            if(this.eventHandler != null)
                this.eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
        }

        // Null signals that a failure has already been reported, so the post-execute step skips
        // all settling.
        return null;

    }

    @Override
    public void FensaLioFinished(String methodName, Object data)
    {
        this.deferred.resolve(data);
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex)
    {
        // During an async call, a failure reported here rejects the promise before the task's
        // post-execute step runs.
        this.deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest()
    {

    }

    @Override
    public void FensaLioStartedRequest()
    {
        // Runs on the main thread in onPreExecute, ahead of the network call.
        this.deferred.notify("Begin PerformWiCodeRedeem");
    }

}
