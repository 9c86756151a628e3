/*
 * Calls the getMasterpassUrl SOAP operation, either blocking or on an AsyncTask whose outcome
 * arrives through a jdeferred promise. The async overload puts a new deferred in the shared field
 * and sends a progress note from onPreExecute. It then runs the blocking call in doInBackground
 * and resolves with the parsed reply from onPostExecute. The blocking call reports SOAP faults,
 * empty bodies and thrown exceptions to eventHandler, which by default is this object and rejects
 * the pending deferred. Resolve and reject both check isPending, so the first outcome settles the
 * promise and later signals do nothing.
 */
package com.belrirex.sdk.soap.calls.getMasterpassUrl;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetMasterpassUrlRequest;
import com.FensaLio.WebServices.AppWS.appGetMasterpassUrlResponse;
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

public class GetMasterpassUrl implements IFensaLioEvents {
    public GetMasterpassUrl()
    {
    }
    public String url = "";
    public int timeOut = 60000;
    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    /**
     * Defaults to this object, so the callback methods below drive the deferred; in the code
     * shown, these callbacks are the only place it is notified, resolved or rejected.
     */
    public IFensaLioEvents eventHandler = this;
    
    /**
     * Sends no extra HTTP headers; the null check matters because onPreExecute and onPostExecute
     * call eventHandler without checking it.
     */
    public Promise getMasterpassUrlAsync(appGetMasterpassUrlRequest request) throws Exception {
        if (eventHandler == null)
                throw new Exception("Async Methods Requires IFensaLioEvents");

        return this.getMasterpassUrlAsync(request, null);    
        }

    public Promise getMasterpassUrlAsync(final appGetMasterpassUrlRequest request, final List<HeaderProperty> headers) throws Exception {
        // Replaced on every call; the callbacks settle whichever deferred the field holds at the
        // moment they run.
        deferred = new DeferredObject();
        AsyncTask<Void, Void, appGetMasterpassUrlResponse> task = new AsyncTask<Void, Void, appGetMasterpassUrlResponse>() {

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work starts; with the default
                // handler this only sends a progress notification.
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appGetMasterpassUrlResponse doInBackground(Void... arg0) {
                // Blocking call on a worker thread; when it returns null, the failure has already
                // been reported and the deferred rejected.
                return getMasterpassUrl(request, headers);
            }

            @Override
            protected void onPostExecute(appGetMasterpassUrlResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null result means the call failed and was already reported, so only a parsed
                // response resolves the promise.
                if (result != null)
                      eventHandler.FensaLioFinished("getMasterpassUrl", result);
            }

        };
        task.execute();

       // Every call on this instance returns the promise of a new deferred.
       return deferred.promise();
    }

    public appGetMasterpassUrlResponse getMasterpassUrl(appGetMasterpassUrlRequest request) {
        return getMasterpassUrl(request, null);
    }

    /**
     * Wraps the caller's object as the single "request" property of the operation element, posts
     * it and builds the result from the first child of the response body. Returns null on a fault,
     * an empty body or any exception, and reports each one to eventHandler first, even when called
     * directly rather than through the async path.
     */
    public appGetMasterpassUrlResponse getMasterpassUrl(appGetMasterpassUrlRequest request, List<HeaderProperty> headers ) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject inputRequest = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getMasterpassUrl");
        // Maps the "request" element in this namespace to the request class so the envelope
        // serializes the argument as that type.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetMasterpassUrlRequest ().getClass());
                inputRequest.addProperty("request", request); 
        envelope.setOutputSoapObject(inputRequest);

        // The timeout is timeOut, 60000 unless a caller changes it, and is passed along with the
        // service path to SoapSDKBase.transport.
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        androidHttpTransport.debug = true;


        try {

            // Extra HTTP headers are sent only when a list is given; both branches use the same
            // SOAP action.
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getMasterpassUrlRequest\"", envelope, headers);

            } else {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getMasterpassUrlRequest\"", envelope);
            }


        Object response = envelope.bodyIn;

            // A SOAP fault arrives as the body instead of as a thrown exception, so it is wrapped
            // in an exception that carries the fault string.
            if (response instanceof SoapFault){

                        SoapFault fault = (SoapFault) response;
                        Exception ex= new Exception(fault.faultstring);
                        if(eventHandler!= null)
                            eventHandler.FensaLioFinishedWithException(ex);
            } else {

                SoapObject result = (SoapObject) response;
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);

                    // The cast assumes the first child is a complex element; anything else throws
                    // ClassCastException, which the catch below reports and turns into a null
                    // return.
                    SoapObject j =  (SoapObject) obj;
                    appGetMasterpassUrlResponse resultVariable = new appGetMasterpassUrlResponse(j);
                    return resultVariable;



                } else if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty response"));
                }
             }

        } catch (Exception eee) {
        
            if(eventHandler!= null)
                eventHandler.FensaLioFinishedWithException(eee);

            eee.printStackTrace();
        }

        return null;
    }
    /**
     * Used only until the first async call replaces it; a failing blocking call still rejects
     * whichever deferred is current.
     */
    private Deferred deferred = new DeferredObject();
    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetMasterpassUrl");

    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {
        // The method name is ignored; once the deferred is settled, the guard turns any later
        // resolve into a no-op.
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
