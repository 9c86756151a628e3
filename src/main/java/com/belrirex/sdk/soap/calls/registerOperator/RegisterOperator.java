/*
 * Registers an operator through the AppWS SOAP service, offering a blocking call and a
 * Promise-returning wrapper around it. The wrapper starts an AsyncTask whose worker runs the
 * blocking call. That call posts a SOAP 1.0 envelope and builds a response from the first child of
 * the reply body. A non-null result resolves the instance's deferred in onPostExecute. Faults,
 * exceptions and empty bodies reject it from the worker via FensaLioFinishedWithException. The
 * instance registers itself as handler, so these callbacks are the link between the work and the
 * promise.
 */
package com.belrirex.sdk.soap.calls.registerOperator;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appRegisterOperatorRequest;
import com.FensaLio.WebServices.AppWS.appRegisterOperatorResponse;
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

public class RegisterOperator implements IFensaLioEvents {
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler;
    /**
     * jdeferred allows one settlement per deferred, so a fresh instance is needed for each async
     * registration.
     */
    private Deferred deferred = new DeferredObject();

    public RegisterOperator() {
        // The deferred is driven only by this class's own callbacks, and only while this field
        // points back at the instance.
        eventHandler = this;
    }

    public Promise registerOperatorAsync(final appRegisterOperatorRequest request) throws Exception {
        // If eventHandler has been set to null, onPreExecute throws a NullPointerException when
        // the task starts.
        return registerOperatorAsync(request, null);
    }

    /**
     * The promise resolves with the parsed response and rejects on a fault, an exception or an
     * empty reply body.
     */
    public Promise registerOperatorAsync(final appRegisterOperatorRequest request, final List<HeaderProperty> headers) throws Exception {
        // The task must be executed from the main thread; the worker's return value is handed back
        // there to onPostExecute.
        AsyncTask<Void, Void, appRegisterOperatorResponse> task = new AsyncTask<Void, Void, appRegisterOperatorResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appRegisterOperatorResponse doInBackground(Void... params) {
                return registerOperator(request, headers);
            }

            @Override
            protected void onPostExecute(appRegisterOperatorResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means the worker already rejected the deferred, so only a real
                // response resolves it.
                if (result != null)
                    eventHandler.FensaLioFinished("registerOperator", result);
            }
        };
        task.execute();
        return deferred.promise();
    }

    public appRegisterOperatorResponse registerOperator(appRegisterOperatorRequest request) {
        return registerOperator(request, null);
    }

    /**
     * Blocks the calling thread and returns the parsed response, or null after any failure has
     * been passed to eventHandler.
     */
    public appRegisterOperatorResponse registerOperator(appRegisterOperatorRequest request, List<HeaderProperty> headers) {
        appRegisterOperatorResponse FensaLioReturn = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        // wrap Request object
        SoapObject input = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "registerOperator");
        Class typemapObj = new appRegisterOperatorRequest().getClass();
        // Binds the request element name in the service namespace to the request class for
        // serialization.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", typemapObj);
        input.addProperty("request", request);
        envelope.setOutputSoapObject(input);
        // The service path and the current timeOut value go to the shared transport factory.
        HttpTransportSE transport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        transport.debug = true;
        try {
            if (headers != null) {
                // Here the SOAPAction value is passed with literal double quotes inside the
                // string; a non-null header list selects the overload that also sends HTTP
                // headers.
                transport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/registerOperatorRequest\"", envelope, headers);
            } else
                transport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/registerOperatorRequest\"", envelope);

            // The envelope holds a SoapFault when the server answered with a fault; its fault
            // string becomes the rejection message.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault fault = (SoapFault) envelope.bodyIn;
                Exception exp = new Exception(fault.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(exp);
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Zero properties means no response element came back, which is reported as its
                // own exception, and the method returns null.
                if (result.getPropertyCount() > 0)
                    try {
                        SoapObject j = (SoapObject) result.getProperty(0);
                        FensaLioReturn = new appRegisterOperatorResponse(j);
                    } catch (Exception e) {
                        if (eventHandler != null)
                            eventHandler.FensaLioFinishedWithException(e);
                        e.printStackTrace();
                    }
                else if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty registerOperator response"));
            }
        } catch (Exception e) {
            // Network errors and bad casts both land here; the return value is forced to null so
            // the async wrapper does not resolve.
            if (eventHandler != null)
                eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
            FensaLioReturn = null;
        }
        return FensaLioReturn;
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin RegisterOperator");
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
