/*
 * Calls the getAppVersion SOAP operation through ksoap2, either blocking or on an AsyncTask that
 * reports to a JDeferred deferred. The object is its own event handler by default: onPreExecute
 * notifies progress and a non-null result resolves the deferred. A fault, an empty body or an
 * exception rejects it. The deferred is made once per instance and every async call returns its
 * promise, so one instance's promise settles at most once.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.WS_Enums;
import com.FensaLio.WebServices.AppWS.appGetAppVersionRequest;
import com.FensaLio.WebServices.AppWS.appGetAppVersionResponse;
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

public class GetAppVersion implements IFensaLioEvents
{
    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this object; a replacement handler receives the events instead, and this class
     * then does not settle the deferred.
     */
    public IFensaLioEvents eventHandler;
    public WS_Enums.SoapProtocolVersion soapVersion;

    Deferred deferred = new DeferredObject();


    public GetAppVersion() {
        eventHandler = this;
    }

    public Promise getAppVersionAsync( final appGetAppVersionRequest request) {
        return getAppVersionAsync(request, null);
    }

    public Promise getAppVersionAsync( final appGetAppVersionRequest request, final List<HeaderProperty> headers)  {
        // The task's pre and post callbacks run on the UI thread, while the SOAP call in
        // doInBackground runs on a worker thread.
        new AsyncTask<Void, Void, appGetAppVersionResponse>() {

            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            protected appGetAppVersionResponse doInBackground(Void... params) {
                return getAppVersion(request, headers);
            }

            protected void onPostExecute(appGetAppVersionResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means a failure already rejected the deferred inside
                // getAppVersion, so nothing is resolved here.
                if (result != null)
                    eventHandler.FensaLioFinished("getAppVersion", result);
            }
        }.execute();
        return deferred.promise();
    }
    public appGetAppVersionResponse getAppVersion( appGetAppVersionRequest request) {
        return getAppVersion(request, null);
    }

    public appGetAppVersionResponse getAppVersion(appGetAppVersionRequest request, List<HeaderProperty> headers)  {
        Log.d("appGetBinsResponse", "start");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        // Null request fields are omitted, and the mapping below lets ksoap2 serialise the request
        // under the element name request.
        envelope.skipNullProperties = true;
        SoapObject request_ = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAppVersion");
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request",new appGetAppVersionRequest().getClass());

        request_.addProperty("request",request);

        envelope.setOutputSoapObject(request_);
        // The server is taken from the SoapSDKBase endpoint setting at call time. NAMESPACE, url and
        // soapVersion are ignored here.
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        try {
            // The quoted SOAP action is sent with or without the extra HTTP headers, depending on
            // whether any were given.
            if(headers != null)
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getAppVersionRequest\"", envelope, headers);
            else
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getAppVersionRequest\"", envelope);
            Object retObj = envelope.bodyIn;
            if (retObj instanceof SoapFault)
            {
                // A SOAP fault becomes an Exception carrying the fault string, and the method then
                // falls through to return null.
                SoapFault fault =(SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(ex);
            }else
            {
                SoapObject result = (SoapObject) retObj;
                // Only the first child is parsed into the response. With no children, the deferred
                // is rejected and null is returned.
                if(result.getPropertyCount() > 0)
                {
                    Object obj2 = result.getProperty(0);
                    appGetAppVersionResponse resultVariable = new appGetAppVersionResponse((SoapObject)obj2);
                    return resultVariable;
                }
                else if (eventHandler != null)
                {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty getAppVersion response"));
                }
            }
        } catch (Exception e) {
            // Any transport or parsing error, including a body that is not a SoapObject, rejects
            // the deferred, and null is returned.
            if (eventHandler != null){
                eventHandler.FensaLioFinishedWithException(e);
            }
            e.printStackTrace();
        }
        return null;
    }
    public void FensaLioStartedRequest()
    {
        // Runs from onPreExecute, before the background call starts, so progress listeners hear of
        // the request first.
        deferred.notify("Begin GetAppVersion SOAP");
    }

    public void FensaLioEndedRequest()
    {

    }

    public void FensaLioFinished(String methodName, Object Data)
    {
        deferred.resolve(Data);

    }

    public void FensaLioFinishedWithException(Exception ex)
    {
        deferred.reject(ex);

    }

}
