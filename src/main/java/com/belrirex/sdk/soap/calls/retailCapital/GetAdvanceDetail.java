/*
 * Fetches advance details from the AppWS SOAP service, either as a blocking call or as a Promise
 * fed by an AsyncTask. The worker thread serializes the request into a SOAP 1.1 envelope, posts it
 * and wraps the first child of the reply body in a response object. onPostExecute resolves the
 * instance's deferred when that object is non-null. Faults, exceptions and empty bodies instead
 * reject the deferred from the worker through the handler callbacks. The instance is its own
 * handler, so the deferred settles only through the callbacks at the end of the class.
 */
package com.belrirex.sdk.soap.calls.retailCapital;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetAdvanceDetailsRequest;
import com.FensaLio.WebServices.AppWS.appGetAdvanceDetailsResponse;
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

public class GetAdvanceDetail implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler;
    /**
     * A single deferred per instance; once settled it cannot be settled again, so reuse for a
     * second async request fails.
     */
    private Deferred deferred = new DeferredObject();

    public GetAdvanceDetail() {
        // Keeps the callback chain pointed at this object, which is what lets the worker's outcome
        // reach the deferred.
        eventHandler = this;
    }

    public Promise getAdvanceDetailsAsync(final appGetAdvanceDetailsRequest request) throws Exception {
        // The constructor always sets eventHandler, so this throws only after a caller has set the
        // field to null.
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IFensaLioEvents");
        return getAdvanceDetailsAsync(request, null);
    }

    /**
     * Resolves with the parsed response and rejects on a fault, an exception or a body with no
     * properties.
     */
    public Promise getAdvanceDetailsAsync(final appGetAdvanceDetailsRequest request, final List<HeaderProperty> headers) throws Exception {
        // onPreExecute sends a progress notification on the main thread before the worker begins.
        AsyncTask<Void, Void, appGetAdvanceDetailsResponse> task = new AsyncTask<Void, Void, appGetAdvanceDetailsResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appGetAdvanceDetailsResponse doInBackground(Void... params) {
                return getAdvanceDetails(request, headers);
            }

            @Override
            protected void onPostExecute(appGetAdvanceDetailsResponse result) {
                // Only a non-null result resolves; a null one has already caused a rejection
                // inside getAdvanceDetails.
                eventHandler.FensaLioEndedRequest();
                if (result != null)
                    eventHandler.FensaLioFinished("getAdvanceDetails", result);
            }
        };
        task.execute();
        return deferred.promise();
    }

    public appGetAdvanceDetailsResponse getAdvanceDetails(appGetAdvanceDetailsRequest request) {
        return getAdvanceDetails(request, null);
    }

    /**
     * Runs wherever it is called and blocks until the server replies or the timeout passes, so it
     * belongs off the main thread; it returns null instead of throwing.
     */
    public appGetAdvanceDetailsResponse getAdvanceDetails(appGetAdvanceDetailsRequest request, List<HeaderProperty> headers) {
        appGetAdvanceDetailsResponse FensaLioReturn = null;
        // This call uses a SOAP 1.1 envelope, while some sibling calls use 1.0.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        // wrap Request object
        SoapObject input = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAdvanceDetails");
        Class typemapObj = new appGetAdvanceDetailsRequest().getClass();
        // Without this mapping the serializer would not know which class backs the request element
        // in this namespace.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", typemapObj);
        input.addProperty("request", request);
        envelope.setOutputSoapObject(input);
        // The transport is built per call from the service path and the timeOut value current at
        // this moment.
        HttpTransportSE transport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        transport.debug = true;
        try {
            if (headers != null) {
                // The quoted action string goes out as the SOAPAction, with the header-aware
                // overload chosen only when headers were supplied.
                transport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getAdvanceDetailsRequest\"", envelope, headers);
            } else
                transport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getAdvanceDetailsRequest\"", envelope);
            // A fault body is turned into an Exception and passed on as a rejection, and the
            // method returns null.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault fault = (SoapFault) envelope.bodyIn;
                Exception exp = new Exception(fault.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(exp);
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                // An empty body is reported as its own exception; otherwise the first child is
                // parsed, and a failed cast or constructor goes to the inner catch.
                if (result.getPropertyCount() > 0)
                    try {
                        SoapObject j = (SoapObject) result.getProperty(0);
                        FensaLioReturn = new appGetAdvanceDetailsResponse(j);
                    } catch (Exception e) {
                        if (eventHandler != null)
                            eventHandler.FensaLioFinishedWithException(e);
                        e.printStackTrace();
                    }
                else if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty getAdvanceDetails response"));
            }
        } catch (Exception e) {
            // Any transport or cast failure is reported here, and null is returned so
            // onPostExecute does not resolve.
            if (eventHandler != null)
                eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
            FensaLioReturn = null;
        }
        return FensaLioReturn;
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetAdvanceDetails");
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
