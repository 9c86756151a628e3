/*
 * Sends a cash-up SOAP request and reports its outcome through a jdeferred promise.
 * sendCashupAsync runs sendCashup on an AsyncTask worker. sendCashup builds and posts the envelope
 * and sends faults and errors to eventHandler. By default eventHandler is this object, so the
 * callbacks below settle the one Deferred made in the constructor. A parsed response resolves the
 * promise on the UI thread in onPostExecute, while failures reject it from the worker thread
 * inside sendCashup.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appSendCashupRequest;
import com.FensaLio.WebServices.AppWS.appSendCashupResponse;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.Date;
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

public class SendCashUp implements IFensaLioEvents {

    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    /**
     * Created once in the constructor and shared by every call on this instance, so each async
     * call returns the same promise; jdeferred lets a Deferred be resolved or rejected only once.
     */
    private Deferred deferred;
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this instance so its own callbacks drive the private deferred; with another
     * handler assigned, nothing here settles the promise.
     */
    public IFensaLioEvents eventHandler = this;
    public String email;
    public boolean sendMail = false;
    public Date startDate;
    public Date endDate;

    public SendCashUp(String email, boolean sendMail, Date startDate, Date endDate) {
        deferred = new DeferredObject<>();

        this.email = email;
        this.sendMail = sendMail;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Promise sendCashupAsync(final appSendCashupRequest request) {
        return sendCashupAsync(request, null);
    }

    private Promise sendCashupAsync(final appSendCashupRequest request, final List<HeaderProperty> headers) {
        AsyncTask<Void, Void, appSendCashupResponse> task = new AsyncTask<Void, Void, appSendCashupResponse>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the worker starts, so the progress notification
                // comes before any result.
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appSendCashupResponse doInBackground(Void... params) {
                return sendCashup(request, headers);
            }

            @Override
            protected void onPostExecute(appSendCashupResponse result) {
                // A null result means sendCashup already rejected the deferred through the
                // handler, so only a non-null response resolves here.
                eventHandler.FensaLioEndedRequest();
                if (result != null) {
                    eventHandler.FensaLioFinished("sendCashup", result);
                }
            }
        };
        task.execute();
        return deferred.promise();
    }

    private appSendCashupResponse sendCashup(final appSendCashupRequest request) {
        return sendCashup(request, null);
    }

    public appSendCashupResponse sendCashup(final appSendCashupRequest request, final List<HeaderProperty> headers) {
        // SOAP 1.1 envelope; skipNullProperties leaves null request fields out of the serialized
        // XML.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.skipNullProperties = true;

        SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "sendCashup");
        // Maps the element named request in the service namespace to appSendCashupRequest so the
        // request object is serialized with that type.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appSendCashupRequest().getClass());
        rpc.addProperty("request", request);

        envelope.setOutputSoapObject(rpc);

        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
        try {
            if (headers != null) {
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/sendCashupRequest", envelope, headers);
            } else {
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/sendCashupRequest", envelope);
            }

            Object returnedEnvelope = envelope.bodyIn;
            // A fault body becomes an Exception carrying faultstring; it is reported and control
            // falls through to return null.
            if (returnedEnvelope instanceof SoapFault) {
                SoapFault se = (SoapFault) returnedEnvelope;
                Exception ex = new Exception(se.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(ex);

            } else {
                // If bodyIn is null it passes the fault check, getPropertyCount then throws
                // NullPointerException, and the catch below reports it.
                SoapObject result = (SoapObject) returnedEnvelope;
                if (result.getPropertyCount() > 0) {
                    // Only the first child is read, and it must be a SoapObject; any other type
                    // throws ClassCastException, which is also caught.
                    Object obj = result.getProperty(0);
                    appSendCashupResponse resultVariable = new appSendCashupResponse((SoapObject) obj);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty sendCashup response"));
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
        // Rejects with a response object rather than the exception, with ex.toString() in
        // responseDesc, so failure handlers get the same type as the success value.
        appSendCashupResponse error = new appSendCashupResponse();
        error.responseDesc = ex.toString();
        deferred.reject(error);
    }

    @Override
    public void FensaLioEndedRequest() {
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetDeviceAuth SOAP");
    }

    @Override
    public void FensaLioFinished(String MethodName, Object Data) {
        // Data is the parsed appSendCashupResponse passed from onPostExecute; MethodName is
        // ignored.
        deferred.resolve(Data);
    }


}
