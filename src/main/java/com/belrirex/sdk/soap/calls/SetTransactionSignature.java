/*
 * Sends a transaction-signature SOAP request and exposes the result as a jdeferred promise.
 * setTrxSignatureAsync runs setTrxSignature on an AsyncTask. The blocking method posts a SOAP 1.0
 * envelope, parses the first body property, and reports faults and errors to eventHandler.
 * eventHandler defaults to this object and settles the Deferred made in the constructor. The async
 * path resolves only when the response code parses as SUCCESS, and every rejection value here is a
 * String.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appSetTrxSignatureRequest;
import com.FensaLio.WebServices.AppWS.appSetTrxSignatureResponse;
import com.belrirex.sdk.helper.SoapHelper;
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

public class SetTransactionSignature implements IFensaLioEvents {

    public String NAMESPACE = SoapSDKBase.server_namespace;
    /**
     * One Deferred per instance, shared by all calls and settled at most once, so repeated async
     * calls hand back the same promise.
     */
    private Deferred deferred;
    public String url = "";
    public int timeOut = 60000;
    public int deferredTimeout = 60000;
    /**
     * Left as this, the callbacks below resolve or reject the deferred; any other handler bypasses
     * it.
     */
    public IFensaLioEvents eventHandler = this;

    public SetTransactionSignature() {
        deferred = new DeferredObject<>();
    }

    public Promise setTrxSignatureAsync(final appSetTrxSignatureRequest request) {
        return setTrxSignatureAsync(request, null);
    }

    public Promise setTrxSignatureAsync(final appSetTrxSignatureRequest request, final List<HeaderProperty> headers) {
        AsyncTask<Void, Void, appSetTrxSignatureResponse> task = new AsyncTask<Void, Void, appSetTrxSignatureResponse>() {
            @Override
            protected void onPreExecute() {
                // Called on the UI thread before doInBackground, so the notification comes before
                // any result.
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appSetTrxSignatureResponse doInBackground(Void... params) {
                return setTrxSignature(request, headers);
            }

            @Override
            protected void onPostExecute(appSetTrxSignatureResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means setTrxSignature already rejected the deferred, so nothing
                // further is done.
                if (result != null) {
                    // A well-formed reply still rejects unless SoapHelper.parseResponse of its
                    // responseCode equals SUCCESS, and in that case the response object itself is
                    // not passed on.
                    if (SoapHelper.parseResponse(result.responseCode) == SoapHelper.responseVal.SUCCESS) {
                        eventHandler.FensaLioFinished("setTrxSignatureAsync", result);
                    } else {
                        deferred.reject("Bad SOAP resonse on SetTrxSignature");
                    }
                }
            }
        };
        task.execute();
        return deferred.promise();
    }

    /**
     * Blocking form that performs the network call directly, so it belongs off the UI thread.
     */
    public appSetTrxSignatureResponse setTrxSignature(final appSetTrxSignatureRequest request) {
        return setTrxSignature(request, null);
    }

    public appSetTrxSignatureResponse setTrxSignature(final appSetTrxSignatureRequest request, final List<HeaderProperty> headers) {
        // SOAP 1.0 envelope without skipNullProperties, so null request fields are written rather
        // than dropped.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "setTrxSignature");
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appSetTrxSignatureRequest().getClass());
        rpc.addProperty("request", request);

        envelope.setOutputSoapObject(rpc);

        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
        try {
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/setTrxSignatureRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/setTrxSignatureRequest\"", envelope);
            }

            Object returnedEnvelope = envelope.bodyIn;
            // Faults are reported with faultstring as the message, and the method then returns
            // null.
            if (returnedEnvelope instanceof SoapFault) {
                SoapFault se = (SoapFault) returnedEnvelope;
                Exception ex = new Exception(se.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(ex);

            } else {
                // A null bodyIn reaches here, and getPropertyCount throws NullPointerException,
                // which the catch reports as a rejection.
                SoapObject result = (SoapObject) returnedEnvelope;
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);
                    // The first child must be a SoapObject; otherwise the ClassCastException is
                    // caught and reported.
                    appSetTrxSignatureResponse resultVariable = new appSetTrxSignatureResponse((SoapObject) obj);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty SOAP response on SetTrxSignature"));
                }
            }
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void FensaLioFinishedWithException(Exception ex) {
        // Rejects with the exception's toString text, so callers receive a String in both failure
        // paths.
        deferred.reject(ex.toString());
    }

    @Override
    public void FensaLioEndedRequest() {
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Started SetTrxSignature");
    }

    @Override
    public void FensaLioFinished(String MethodName, Object Data) {
        deferred.resolve(Data);
    }

}
