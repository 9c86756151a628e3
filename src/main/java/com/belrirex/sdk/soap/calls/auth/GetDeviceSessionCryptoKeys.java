/*
 * Sends one getDeviceSessionCryptoKeys SOAP request and returns its outcome as a jdeferred
 * promise. The public async method runs the blocking call in an AsyncTask. The pre-step posts a
 * progress notice, the worker builds an envelope that omits null fields, posts it and wraps the
 * first body property, and the post-step resolves with a non-null result. Faults, empty bodies and
 * exceptions reject the promise from the worker thread through eventHandler, which defaults to
 * this object, so its callbacks are what settle the single deferred created in the constructor.
 */
package com.belrirex.sdk.soap.calls.auth;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetDeviceCryptoReqRequest;
import com.FensaLio.WebServices.AppWS.appGetDeviceCryptoReqResponse;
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

public class GetDeviceSessionCryptoKeys implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.service.example/";
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this object, which links events to the deferred. A different handler would take
     * over those events.
     */
    public IFensaLioEvents eventHandler;
    private String cryptogramA;
    private String cryptogramB;
    /**
     * One deferred per instance, so each async call on this object returns the same promise.
     */
    private Deferred deferred;

    public GetDeviceSessionCryptoKeys(String cryptogramA, String cryptogramB) {
        this.eventHandler = this;
        this.cryptogramA = cryptogramA;
        this.cryptogramB = cryptogramB;
        deferred = new DeferredObject();
    }

    /**
     * Public entry point. It always passes null headers, so the shorter SOAP action is used.
     */
    public Promise getDeviceSessionCryptoKeysAsync(appGetDeviceCryptoReqRequest request) {
        return getDeviceSessionCryptoKeysAsync(request, null);
    }

    /**
     * The promise is returned before the request runs. Progress is signalled in onPreExecute and
     * resolution happens in onPostExecute, but rejection can come from the worker thread.
     */
    private Promise getDeviceSessionCryptoKeysAsync(final appGetDeviceCryptoReqRequest request, final List<HeaderProperty> headers) {
        (new AsyncTask<Void, Void, appGetDeviceCryptoReqResponse>() {
            protected void onPreExecute()
            {
                GetDeviceSessionCryptoKeys.this.eventHandler.FensaLioStartedRequest();
            }
            protected appGetDeviceCryptoReqResponse doInBackground(final Void... params) {
                return GetDeviceSessionCryptoKeys.this.getDeviceSessionCryptoKeys(request, headers);

            }
            protected void onPostExecute(final appGetDeviceCryptoReqResponse result) {
                GetDeviceSessionCryptoKeys.this.eventHandler.FensaLioEndedRequest();
                // Only a non-null response resolves. Faults, exceptions and a response with no
                // properties reject earlier on the worker thread.
                if (result != null) {
                    GetDeviceSessionCryptoKeys.this.eventHandler.FensaLioFinished("getDeviceSessionCryptoKeys", result);
                }

            }
        }).execute(new Void[0]);
        return deferred.promise();
    }

    private appGetDeviceCryptoReqResponse getDeviceSessionCryptoKeys(appGetDeviceCryptoReqRequest request) {
        return this.getDeviceSessionCryptoKeys(request, null);
    }

    /**
     * Returns the wrapped response, or null after reporting the failure through eventHandler. It
     * never throws.
     */
    private appGetDeviceCryptoReqResponse getDeviceSessionCryptoKeys(appGetDeviceCryptoReqRequest request, List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        // Null request fields are omitted from the XML instead of being sent as nil.
        envelope.skipNullProperties = true;
        SoapObject soapReq = new SoapObject("http://app.ws.api.service.example/", "getDeviceSessionCryptoKeys");
        // Binds the request element name to its class so the argument is serialized by that type.
        envelope.addMapping("http://app.ws.api.service.example/", "request", (new appGetDeviceCryptoReqRequest()).getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        // timeOut is in milliseconds, so the default of 60000 gives 60 s. The path is fixed; the
        // host and port come from the endpoint setting.
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/merchant/AppWS", this.timeOut);

        try {
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.service.example/AppWS/getDeviceSessionCryptoKeysRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"getDeviceSessionCryptoKeysRequest\"", envelope);
            }

            // bodyIn holds either a SoapFault or the parsed body. The fault text becomes the
            // exception message.
            Object retObj = envelope.bodyIn;
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault)retObj;
                Exception ex = new Exception(fault.faultstring);
                if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(ex);
                }
            } else {
                SoapObject result = (SoapObject)retObj;
                if (result.getPropertyCount() > 0) {
                    // Only the first property is read and must be a SoapObject. Any other type
                    // raises ClassCastException, which is reported below.
                    SoapObject j = (SoapObject)result.getProperty(0);
                    appGetDeviceCryptoReqResponse resultVariable = new appGetDeviceCryptoReqResponse(j);
                    return resultVariable;
                } else if (this.eventHandler != null) {
                    this.eventHandler.FensaLioFinishedWithException(new Exception("Empty getDeviceSessionCryptoKeys response"));
                }
            }
        } catch (Exception e) {
            if (this.eventHandler != null) {
                this.eventHandler.FensaLioFinishedWithException(e);
            }

            e.printStackTrace();
        }

        return null;
    }

    public void FensaLioEndedRequest() {
    }

    public void FensaLioFinished(String methodName, Object Data) {
        // Called from onPostExecute with the non-null response.
        deferred.resolve(Data);
    }

    public void FensaLioStartedRequest() {
        // Sent from onPreExecute, before the network call starts.
        deferred.notify("Begin GetDeviceSessionCryptoKeys SOAP");
    }

    public void FensaLioFinishedWithException(Exception ex) {
        // Rejects with the raw exception, unlike GetDeviceAuth, which wraps failures in a response
        // object.
        deferred.reject(ex);
    }
}
