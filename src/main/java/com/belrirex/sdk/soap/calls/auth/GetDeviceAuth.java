/*
 * Sends one getDeviceAuth SOAP request and returns its outcome as a jdeferred promise. The public
 * async method runs the blocking call in an AsyncTask. The pre-step posts a progress notice, the
 * worker asks for the connection to close, posts a VER10 envelope and wraps the first body
 * property, and the post-step resolves with a non-null result. Failures go through eventHandler,
 * which defaults to this object. Unlike a plain rejection, they reject with a response object that
 * carries the error text, so fail handlers see the response type rather than an Exception.
 */
package com.belrirex.sdk.soap.calls.auth;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetDeviceAuthReqRequest;
import com.FensaLio.WebServices.AppWS.appGetDeviceAuthReqResponse;
import com.belrirex.sdk.helper.LoggerHelper;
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

public class GetDeviceAuth implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.service.example/";
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler;
    private String KapvInBase64;
    /**
     * Created once, so each async call on the same instance returns this one promise.
     */
    private Deferred deferred;

    public GetDeviceAuth(String kapvInBase64) {
        this.eventHandler = this;
        KapvInBase64 = kapvInBase64;
        deferred = new DeferredObject();
    }

    /**
     * Public entry point. It sends no extra HTTP headers, so the shorter SOAP action below is the
     * one used.
     */
    public Promise getDeviceAuthAsync(appGetDeviceAuthReqRequest request) {
        return getDeviceAuthAsync(request, null);
    }

    /**
     * Returns immediately. The promise is notified in onPreExecute, may be rejected on the worker
     * thread, and is resolved in onPostExecute.
     */
    private Promise getDeviceAuthAsync(final appGetDeviceAuthReqRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appGetDeviceAuthReqResponse>() {
            protected void onPreExecute()
            {
                GetDeviceAuth.this.eventHandler.FensaLioStartedRequest();
            }
            protected appGetDeviceAuthReqResponse doInBackground(final Void... params) {
                return GetDeviceAuth.this.getDeviceAuth(request, headers);
            }
            protected void onPostExecute(final appGetDeviceAuthReqResponse result) {
                GetDeviceAuth.this.eventHandler.FensaLioEndedRequest();
                // A null result is not resolved here, because faults and exceptions have already
                // rejected from the worker thread. A response with no properties is rejected there
                // as well.
                if (result != null)
                    GetDeviceAuth.this.eventHandler.FensaLioFinished("getDeviceAuth", result);
            }
        }.execute(new Void [0]);
        return deferred.promise();
    }

    private appGetDeviceAuthReqResponse getDeviceAuth(appGetDeviceAuthReqRequest request) {
        return getDeviceAuth(request, null);
    }

    /**
     * Returns the parsed response or null. Errors are never thrown to the caller and are only
     * reported through eventHandler.
     */
    private appGetDeviceAuthReqResponse getDeviceAuth(appGetDeviceAuthReqRequest request, List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.implicitTypes = true;
        envelope.dotNet=false;
        envelope.skipNullProperties=true;
        SoapObject soapReq = new SoapObject("http://app.ws.api.service.example/", "getDeviceAuth");
        envelope.addMapping("http://app.ws.api.service.example/", "request", new appGetDeviceAuthReqRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/merchant/AppWS", timeOut);
        try {
            // Asks for the connection to be closed after the reply. If this fails, it is only
            // logged and the request still proceeds.
            androidHttpTransport.getServiceConnection().setRequestProperty("Connection", "close");
        }catch (Exception e){
            LoggerHelper.logWarn("ERROR", "COULD NOT SET CONNECTION CLOSE");
        }
        try {
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.service.example/AppWS/getDeviceAuthRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"getDeviceAuthRequest\"", envelope);
            }
            // bodyIn is either a SoapFault or the parsed body. A fault's faultstring becomes the
            // failure text.
            Object retObj= envelope.bodyIn;
            if (retObj instanceof SoapFault){
                SoapFault fault =(SoapFault) retObj;
                Exception ex=new Exception(fault.faultstring);
                if (eventHandler != null){
                    eventHandler.FensaLioFinishedWithException(ex);
                }
            }else{
                SoapObject result = (SoapObject) retObj;
                if (result.getPropertyCount() > 0) {
                    // Only the first property is used. A non-SoapObject value causes a
                    // ClassCastException that the catch handles.
                    SoapObject j =  (SoapObject) result.getProperty(0);
                    appGetDeviceAuthReqResponse resultVariable = new appGetDeviceAuthReqResponse(j);
                    return resultVariable;
                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty getDeviceAuth response"));
                }
            }
        } catch (Exception e) {
            if (eventHandler != null){
                eventHandler.FensaLioFinishedWithException(e);
            }
            e.printStackTrace();
        }
        return null;
    }

    public void FensaLioEndedRequest() {

    }

    public void FensaLioFinished(String methodName, Object Data) {
        // Resolves with the response passed from onPostExecute.
        deferred.resolve(Data);
    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetDeviceAuth SOAP");
    }

    public void FensaLioFinishedWithException(Exception ex) {
        // Builds an empty response and puts the exception's toString, meaning its class name and
        // message, into responseDesc. The stack trace is not passed on, and fail handlers get this
        // response object instead of an Exception.
        appGetDeviceAuthReqResponse res = new appGetDeviceAuthReqResponse();
        res.responseDesc = ex.toString();
        deferred.reject(res);
    }

}
