/*
 * Sends a cash purchase request to the AppWS SOAP service and reports the outcome through a
 * jdeferred promise. The constructor makes the instance its own event handler, so the
 * IFensaLioEvents callbacks at the end settle the instance's single deferred. The async entry
 * point wraps the blocking call in an AsyncTask: onPreExecute emits a progress note,
 * doInBackground runs the SOAP exchange, and onPostExecute resolves the promise with a non-null
 * response. Failures reject the promise from the worker thread with an appCashPurchaseResponse
 * that carries the error text.
 */
package com.belrirex.sdk.soap.calls.cash;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appCashPurchaseRequest;
import com.FensaLio.WebServices.AppWS.appCashPurchaseResponse;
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

public class RecordCashPurchase implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.cardserver.example/";
    public String url = "";
    /**
     * Passed to SoapSDKBase.transport on every call, 60000 unless a caller changes it.
     */
    public int timeOut = 60000;
    /**
     * Starts as this instance; pointing it elsewhere means the promise from the async methods no
     * longer settles, and it must not be null there because onPreExecute calls it without a check.
     */
    public IFensaLioEvents eventHandler;
    /**
     * Created once per instance and never reset, so each instance backs one promise; a second
     * async call returns the same promise.
     */
    private Deferred deferred = new DeferredObject<>();

    public RecordCashPurchase()
    {
        eventHandler = this;
    }

    public Promise recordCashPurchaseAsync(final appCashPurchaseRequest request)
    {
        // A null list selects the transport call that sends no extra HTTP headers.
        final List<HeaderProperty> headers= null;
        return recordCashPurchaseAsync(request,headers);
    }

    public Promise recordCashPurchaseAsync(final appCashPurchaseRequest request, final List<HeaderProperty> headers)
    {
        AsyncTask<Void, Void, appCashPurchaseResponse> task = new AsyncTask<Void, Void, appCashPurchaseResponse>() {
            protected void onPreExecute()
            {
                eventHandler.FensaLioStartedRequest();
            }
            @Override
            protected appCashPurchaseResponse doInBackground(Void... arg0) {
                return recordCashPurchase(request,headers);
            }
            @Override
            protected void onPostExecute(appCashPurchaseResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means a fault, an exception or an empty body; all three have
                // already rejected the promise.
                if (result != null)
                    eventHandler.FensaLioFinished("recordCashPurchase", result);
            }
        };
        // AsyncTask requires execute on the main thread; the promise is returned at once, before
        // the request has been sent.
        task.execute();

        return deferred.promise();
    }
    public appCashPurchaseResponse recordCashPurchase(final appCashPurchaseRequest request) {
        final List<HeaderProperty> headers= null;
        return recordCashPurchase(request,headers);
    }


    public appCashPurchaseResponse recordCashPurchase(final appCashPurchaseRequest request, List<HeaderProperty> headers) {


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        // With implicitTypes on, ksoap2 writes no xsi:type attributes for the parameter.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject request_AppWS = new SoapObject("http://app.ws.api.cardserver.example/", "recordCashPurchase");

        // Maps the "request" element in the service namespace to appCashPurchaseRequest so the
        // serializer knows how to write the argument.
        envelope.addMapping("http://app.ws.api.cardserver.example/", "request", new appCashPurchaseRequest().getClass());
        request_AppWS.addProperty("request",request);

        envelope.setOutputSoapObject(request_AppWS);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/payments/AppWS", timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://app.ws.api.cardserver.example/AppWS/recordCashPurchaseRequest", envelope,headers);
            else
                androidHttpTransport.call("http://app.ws.api.cardserver.example/AppWS/recordCashPurchaseRequest", envelope);


            Object response = envelope.bodyIn;

            if (response instanceof SoapFault) {
                SoapFault fault = (SoapFault)response;
                // The server's faultstring becomes the message, which
                // FensaLioFinishedWithException turns into the rejection text.
                Exception ex=new Exception(fault.faultstring);
                if (eventHandler!=null)
                    eventHandler.FensaLioFinishedWithException(ex);
            }
            else {

                SoapObject result = (SoapObject) response;
                if (result.getPropertyCount() > 0) {
                    // Only the first child of the response body is read; any further children are
                    // ignored.
                    SoapObject j = (SoapObject) result.getProperty(0);

                    return new appCashPurchaseResponse(j);
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty recordCashPurchase response"));
                }
            }
        } catch (Exception e) {
            if (eventHandler!=null)
                eventHandler.FensaLioFinishedWithException(e);
            // Runs after reporting, so the stack trace is printed even when eventHandler is null.
            e.printStackTrace();
        }
        // Reached after a fault, an empty body or an exception, each of which was reported first
        // when eventHandler is set.
        return null;
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin RecordCashPurchase SOAP");
    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {
        // Called from onPostExecute, so resolution happens on the main thread, unlike the
        // rejections sent from the worker thread.
        deferred.resolve(Data);
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex) {

        appCashPurchaseResponse errorResponse=new appCashPurchaseResponse();
        // toString adds the exception class, so an empty body yields the text
        // "java.lang.Exception: Empty recordCashPurchase response".
        errorResponse.responseDesc = ex.toString();
        deferred.reject(errorResponse);
    }

    @Override
    public void FensaLioEndedRequest() {

    }
}
