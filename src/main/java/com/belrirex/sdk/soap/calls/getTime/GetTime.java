/*
 * Calls the getTime SOAP operation and returns the parsed appGetTimeResponse, or exposes the same
 * call asynchronously as a jdeferred promise. getTimeAsync puts a new deferred in the shared field
 * and notifies progress from onPreExecute. It runs the blocking call in doInBackground and
 * resolves with a non-null result in onPostExecute. The blocking call reports faults, empty bodies
 * and exceptions to eventHandler, which by default is this object and rejects the deferred. The
 * isPending guards let only the first outcome count.
 */
package com.belrirex.sdk.soap.calls.getTime;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetTimeRequest;
import com.FensaLio.WebServices.AppWS.appGetTimeResponse;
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

public class GetTime implements IFensaLioEvents {
    public GetTime()
    {
    }
    public String url = "";
    public int timeOut = 60000;
    /**
     * Defaults to this object, so the callbacks below drive the deferred; the async path calls it
     * without a null check.
     */
    public IFensaLioEvents eventHandler = this;
    
    public Promise getTimeAsync(appGetTimeRequest request) throws Exception {
        return this.getTimeAsync(request, null);
    }

    public Promise getTimeAsync(final appGetTimeRequest request, final List<HeaderProperty> headers) throws Exception {
        // Replaced on every call; callbacks settle whatever deferred the field holds when they
        // run.
        deferred = new DeferredObject();
        AsyncTask<Void, Void, appGetTimeResponse> task = new AsyncTask<Void, Void, appGetTimeResponse>() {

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the request is sent; with the default handler it
                // only posts a progress note.
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appGetTimeResponse doInBackground(Void... arg0) {
                // Blocking call on a worker thread; null here means the failure was already
                // reported.
                return getTime(request, headers);           
         }

            @Override
            protected void onPostExecute(appGetTimeResponse result) {
                eventHandler.FensaLioEndedRequest();
                // Passes "GetTime" as the method name, which this class's FensaLioFinished
                // ignores; a null result leaves the earlier rejection in place.
                if (result != null)
                      eventHandler.FensaLioFinished("GetTime", result);
            }

        };
        task.execute();

        // Each call starts a fresh deferred and returns its promise.
        return deferred.promise();
    }

    public appGetTimeResponse getTime(appGetTimeRequest request) {
        return getTime(request, null);
    }

    /**
     * Builds a SoapEnvelope.VER10 envelope with the request as its only property and posts it
     * through the shared transport helper. Returns null after reporting any fault, empty body or
     * exception, even on a direct synchronous call.
     */
    public appGetTimeResponse getTime(appGetTimeRequest request, List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject inputRequest = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getTime");
        // Maps the "request" element in this namespace to the request class so the argument is
        // serialized as that type.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetTimeRequest ().getClass());
                inputRequest.addProperty("request", request); 
        envelope.setOutputSoapObject(inputRequest);

        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        androidHttpTransport.debug = true;


        try {

            // Only the header-carrying branch passes the SOAP action wrapped in quotes; the other
            // passes it bare.
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getTimeRequest\"", envelope, headers);

            } else {
                androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTimeRequest", envelope);
            }


        Object response = envelope.bodyIn;

            // A fault is the body object rather than a thrown exception, so it is reported as an
            // exception built from the fault string.
            if (response instanceof SoapFault){

                        SoapFault fault = (SoapFault) response;
                        Exception ex= new Exception(fault.faultstring);
                        if(eventHandler!= null)
                            eventHandler.FensaLioFinishedWithException(ex);
            } else {

                SoapObject result = (SoapObject) response;
                if (result.getPropertyCount() > 0) {
                    // The body's first child is the element that appGetTimeResponse parses. A body
                    // with no children rejects the deferred and yields null.
                    Object obj = result.getProperty(0);

                    // If the first child is not a complex element, the cast throws and the catch
                    // block reports it.
                    SoapObject j =  (SoapObject) obj;
                    appGetTimeResponse resultVariable = new appGetTimeResponse(j);
                    return resultVariable;

                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty getTime response"));
                }
             }

        } catch (Exception eee) {
        
            // Any transport or parsing exception rejects the pending deferred, and the method then
            // returns null.
            if(eventHandler!= null)
                eventHandler.FensaLioFinishedWithException(eee);

            eee.printStackTrace();
        }

        return null;
    }

    /**
     * Pending from construction, so a blocking call that fails before any async call still has a
     * deferred to reject.
     */
    private Deferred deferred = new DeferredObject();

    @Override
    public void FensaLioStartedRequest() {
        // Progress only; unlike the operators call, this sends the note without an isPending
        // check.
        deferred.notify("Begin GetTime");

    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {
        // The method name is ignored; a deferred that is already settled is left untouched.
        if (deferred.isPending())
            deferred.resolve(Data);
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex) {
        if (deferred.isPending())
            deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest() {

    }
}
