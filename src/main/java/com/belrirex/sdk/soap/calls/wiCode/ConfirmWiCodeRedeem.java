/*
 * Sends a confirm-WiCode-redeem SOAP request to the AppWS service and returns the parsed response
 * either directly or through a jdeferred promise. The async method runs the blocking call in an
 * AsyncTask: onPreExecute reports progress, doInBackground builds and posts the envelope, and
 * onPostExecute checks the response codes. SOAP faults, empty bodies and thrown errors are
 * reported from the background thread through eventHandler. By default eventHandler is this
 * object, which turns each event into a notify, resolve or reject on the one deferred shared by
 * all calls on the instance.
 */
package com.belrirex.sdk.soap.calls.wiCode;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appWiCodeConfirmRequest;
import com.FensaLio.WebServices.AppWS.appWiCodeConfirmResponse;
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
 * Confirm user withdrawal of the WiCode
 */
public class ConfirmWiCodeRedeem implements IFensaLioEvents {

    public String NAMESPACE = SoapSDKBase.server_namespace;
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this instance so the callbacks drive the deferred. If it is replaced, success
     * and exception events go to the new handler, but the response-code rejections in
     * onPostExecute still go straight to the deferred.
     */
    public IFensaLioEvents eventHandler = this;

    /**
     * Created once in the constructor, so every async call on one instance returns the same
     * promise.
     */
    private Deferred deferred;

    /**
     * Constructor of ConfirmWiCodeRedeem
     */
    public ConfirmWiCodeRedeem()
    {
        this.deferred = new DeferredObject();
    }

    /**
     * Asynchronous call of method confirmWiCodeRedeem
     * @param request "Request Details".
     * @return promise with "Response Details" by callback.
     */
    public Promise confirmWiCodeRedeemAsync(final appWiCodeConfirmRequest request) {
        return confirmWiCodeRedeemAsync(request, null);
    }

    /**
     * Asynchronous call of method confirmWiCodeRedeem
     * @param request "Request Details".
     * @return promise with "Response Details" by callback.
     */
    public Promise confirmWiCodeRedeemAsync(final appWiCodeConfirmRequest request, final List<HeaderProperty> headers) {

        AsyncTask<Void, Void, appWiCodeConfirmResponse> task = new AsyncTask<Void, Void, appWiCodeConfirmResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appWiCodeConfirmResponse doInBackground(Void... voids) {
                return confirmWiCodeRedeem(request, headers);
            }

            @Override
            protected void onPostExecute(appWiCodeConfirmResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result, an empty body included, was already reported as an exception.
                // Nothing further happens for it.
                if( result != null ){
                    // Success needs both the outer responseCode and the nested response's code to
                    // equal "-1". For example, outer "-1" with inner "5" rejects with the nested
                    // response object, and outer "5" rejects with the whole result, so rejection
                    // values are not always Exceptions.
                    if(result.responseCode.equals("-1")){
                        if(result.response.responseCode.equals("-1"))
                        {
                                eventHandler.FensaLioFinished("confirmWiCodeRedeem", result);
                        }else{
                            deferred.reject(result.response);
                        }
                    }else{
                        deferred.reject(result);
                    }
                }
            }
        }.execute();

        // Returned before the task completes; callers attach done, fail and progress callbacks to
        // it.
        return this.deferred.promise();
    }

    /**
     * Method confirmWiCodeRedeem
     * @param request "Request Details".
     * @return "Response Details".
     */
    public appWiCodeConfirmResponse confirmWiCodeRedeem(appWiCodeConfirmRequest request)
    {
        return confirmWiCodeRedeem(request, null);
    }

    /**
     * Method confirmWiCodeRedeem
     * @param request "Request Details".
     * @return "Response Details".
     */
    public appWiCodeConfirmResponse confirmWiCodeRedeem(appWiCodeConfirmRequest request, List<HeaderProperty> headers)
    {
        /**
         * Create request envelope
         */
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.implicitTypes=true;
        envelope.dotNet = false;
        // Null fields of the request are left out of the XML instead of being sent as nil
        // elements.
        envelope.skipNullProperties = true;
        SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/","confirmWiCodeRedeem");

        // Register the request type mapping on the envelope.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appWiCodeConfirmRequest().getClass());

        // Add the request item/object to the request.
        soapReq.addProperty("request",request);

        // Assign it as the body of the request
        envelope.setOutputSoapObject(soapReq);

        // The base address comes from SoapSDKBase; the timeout is in milliseconds.
        HttpTransportSE httpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);

        try {
            // The action URI keeps literal double quotes, the quoted form used for the SOAPAction
            // HTTP header.
            String SOAP_ACTION = "\"http://app.ws.api.cardserver.elrora.com/AppWS/confirmWiCodeRedeemRequest\"";
            if(headers != null)
                httpsTransport.call(SOAP_ACTION, envelope, headers);
            else
                httpsTransport.call(SOAP_ACTION, envelope);

            Object retObj = envelope.bodyIn;


            // A fault becomes a plain Exception that carries only its fault string, and the method
            // then returns null.
            if (retObj instanceof SoapFault){
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if(this.eventHandler != null)
                    this.eventHandler.FensaLioFinishedWithException(ex);

            }else {
                // A body that is neither a fault nor a SoapObject makes this cast throw, and the
                // catch below handles it the same way as a network error.
                SoapObject result = (SoapObject)retObj;

                if (result.getPropertyCount() > 0) {
                    // Only the first child of the body is parsed into the response, and any
                    // further children are ignored.
                    SoapObject j = (SoapObject) result.getProperty(0);
                    return new appWiCodeConfirmResponse(j);
                } else if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty confirmWiCodeRedeem response"));
                }
            }

        } catch (Exception e) {
            if(this.eventHandler != null)
                this.eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
        }

        // This is reached only after a failure has been reported, and it tells onPostExecute to do
        // nothing more.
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
        // When a failure is reported from doInBackground, this rejection runs on the background
        // thread, before onPostExecute.
        this.deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest()
    {

    }

    @Override
    public void FensaLioStartedRequest()
    {
        // Called from onPreExecute on the main thread, so progress listeners see this before the
        // request is sent.
        this.deferred.notify("Begin ConfirmWiCodeRedeem");
    }

}
