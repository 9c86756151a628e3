package com.belrirex.sdk.soap.calls.updateOperator;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appUpdateOperatorRequest;
import com.FensaLio.WebServices.AppWS.appUpdateOperatorResponse;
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
 * Update operator details
 */
public class UpdateOperator implements IFensaLioEvents {

    public String url = "";
    public int timeOut = 60000;
    /**
     * Callbacks default to this instance, and it is this instance that settles the deferred.
     * Assigning another handler means this class no longer resolves or rejects the returned
     * promise.
     */
    public IFensaLioEvents eventHandler = this;

    /**
     * Created once per instance, so each instance serves one call. A second async call hands back
     * the same promise.
     */
    private Deferred deferred;

    /**
     * Constructor of UpdateOperator
     */
    public UpdateOperator()
    {
        this.deferred = new DeferredObject();
    }

    /**
     * Asynchronous call of method updateOperator
     * @param request "Request Details".
     * @return promise with "Response Details" by callback.
     * @throws Exception
     */
    public Promise updateOperatorAsync(final appUpdateOperatorRequest request) throws Exception {
        return updateOperatorAsync(request, null);
    }

    /**
     * Asynchronous call of method updateOperator
     * @param request "Request Details".
     * @return promise with "Response Details" by callback.
     * @throws Exception
     */
    public Promise updateOperatorAsync(final appUpdateOperatorRequest request, final List<HeaderProperty> headers) throws Exception {

        // Failures are rejected from the worker thread inside updateOperator. Success is resolved
        // here, on the main thread, in onPostExecute.
        AsyncTask<Void, Void, appUpdateOperatorResponse> task = new AsyncTask<Void, Void, appUpdateOperatorResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appUpdateOperatorResponse doInBackground(Void... voids) {
                return updateOperator(request, headers);
            }

            @Override
            protected void onPostExecute(appUpdateOperatorResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means the failure, an empty body included, was already reported.
                if(result != null)
                    eventHandler.FensaLioFinished("updateOperator", result);
            }
        }.execute();

        return deferred.promise();
    }

    /**
     * Method updateOperator
     * @param request "Request Details".
     * @return "Response Details".
     */
    public appUpdateOperatorResponse updateOperator(appUpdateOperatorRequest request)
    {
        return updateOperator(request, null);
    }

    /**
     * Method updateOperator
     * @param request "Request Details".
     * @return "Response Details".
     */
    public appUpdateOperatorResponse updateOperator(appUpdateOperatorRequest request, List<HeaderProperty> headers)
    {
        /**
         * Create request envelope
         */
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        // Elements are written without xsi:type attributes. Null request fields are still
        // serialized, since skipNullProperties is not set here.
        envelope.implicitTypes=true;
        envelope.dotNet = false;
        SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/","updateOperator");

        // Register the request type mapping on the envelope.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appUpdateOperatorRequest().getClass());

        // Add the request item/object to the request.
        soapReq.addProperty("request",request);

        // Assign it as the body of the request
        envelope.setOutputSoapObject(soapReq);

        // The server comes from the SoapSDKBase endpoint setting; timeOut is in milliseconds, 60000 by default.
        HttpTransportSE httpsTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
        httpsTransport.debug = true;
        try {
            // The quotes are part of the value, because SOAP 1.1 sends SOAPAction as a quoted
            // string.
            String SOAP_ACTION = "\"http://app.ws.api.cardserver.elrora.com/AppWS/updateOperatorRequest\"";
            if(headers != null)
                httpsTransport.call(SOAP_ACTION, envelope, headers);
            else
                httpsTransport.call(SOAP_ACTION, envelope);

            Object retObj = envelope.bodyIn;


            // A server fault arrives as the body itself, not as a thrown exception, so it is
            // wrapped into one here.
            if (retObj instanceof SoapFault){
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if(this.eventHandler != null)
                    this.eventHandler.FensaLioFinishedWithException(ex);

            }else {
                // A body of any other type throws ClassCastException, which is reported through
                // the catch below.
                SoapObject result = (SoapObject)retObj;

                if (result.getPropertyCount() > 0) {
                    // Only the first child of the body is read as the response payload.
                    SoapObject j = (SoapObject) result.getProperty(0);
                    return new appUpdateOperatorResponse(j);
                } else if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty updateOperator response"));
                }
            }

        } catch (Exception e) {
            // Calling updateOperator directly also rejects this instance's deferred, since
            // eventHandler defaults to this.
            if(this.eventHandler != null)
                this.eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
        }

        return null;

    }

    @Override
    public void FensaLioFinished(String methodName, Object data)
    {
        deferred.resolve(data);
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex)
    {
        deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest()
    {

    }

    @Override
    public void FensaLioStartedRequest()
    {
        deferred.notify("Begin UpdateOperator");
    }

}
