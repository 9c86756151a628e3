/*
 * Sends an updateOfferSeen SOAP 1.1 request to the AppWS service and parses the reply into an
 * appOfferSeenResponse, either synchronously or on an AsyncTask worker. The instance is its own
 * eventHandler, but its four callbacks have empty bodies. So the code here never notifies,
 * resolves or rejects the deferred behind the returned promise. Callers get results from the
 * synchronous return value. They can also assign another eventHandler before the async call
 * starts, and it then receives the start, end, success and failure callbacks.
 */
package com.belrirex.sdk.soap.calls.retailCapital;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appOfferSeenRequest;
import com.FensaLio.WebServices.AppWS.appOfferSeenResponse;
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

public class UpdateNotified implements IFensaLioEvents {

    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";

    public int timeOut;

    public IFensaLioEvents eventHandler;

    /**
     * Stays pending for the object's whole life, because the callbacks below that could settle it
     * are empty.
     */
    private Deferred deferred;

    public UpdateNotified() {
        timeOut = 60000;
        // this instance handles its own events
        eventHandler = this;
        // instantiate promise
        deferred = new DeferredObject();
    }

        // Async method --> EventHandler required
       public Promise updateOfferSeenAsync( final appOfferSeenRequest request ) throws Exception {
            // eventHandler defaults to this instance, so this check passes unless a caller set it
            // to null.
            if (eventHandler == null)
                throw new Exception("Async Methods Requires IFensaLioEvents");
            return updateOfferSeenAsync(request, null);
        }

        /**
         * The AsyncTask callbacks read eventHandler when they run. A handler assigned after this
         * call but before the task finishes is therefore the one that receives the events.
         */
        public Promise updateOfferSeenAsync( final appOfferSeenRequest request , final List<HeaderProperty> headers )  throws Exception {
            AsyncTask<Void, Void, appOfferSeenResponse> mService = new AsyncTask<Void, Void, appOfferSeenResponse>() {
                @Override
                protected void onPreExecute() {
                    eventHandler.FensaLioStartedRequest();
                }

                @Override
                protected appOfferSeenResponse doInBackground(Void... params) {
                    // Runs on the worker thread, so failure callbacks fire there, while start, end
                    // and success fire on the main thread.
                    return updateOfferSeen(request
            ,headers
            );
                }

                @Override
                protected void onPostExecute(appOfferSeenResponse result) {
                    eventHandler.FensaLioEndedRequest();
                    // A null result, from a fault, an exception or an empty body, skips
                    // FensaLioFinished.
                    if (result != null)
                        eventHandler.FensaLioFinished("updateOfferSeen", result);
                    
                }
            };

            mService.execute();

            return deferred.promise();
        }
        
        public appOfferSeenResponse updateOfferSeen(appOfferSeenRequest request)
        {
            return updateOfferSeen(request,null
            );
        }

        /**
         * Returns the parsed first property or null. The fault and caught-exception paths also
         * report to eventHandler, which by default does nothing with them.
         */
        public appOfferSeenResponse updateOfferSeen(appOfferSeenRequest request,List<HeaderProperty> headers)
        {
            int VER12 = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(VER12);
        
             // Properties go out without xsi:type attributes, in ksoap2's non-.NET encoding.
             envelope.implicitTypes = true;
             envelope.dotNet = false;
            SoapObject soapReq = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "updateOfferSeen");
            appOfferSeenRequest request2 = new appOfferSeenRequest();
            envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", request2.getClass());
            soapReq.addProperty("request",request);
            
            envelope.setOutputSoapObject(soapReq);


            // The host comes from SoapSDKBase and the path is fixed. timeOut is in milliseconds
            // (60000 by default, which is 60 s).
            HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
    

             // Enable for debugging
             androidHttpTransport.debug = true;
           
            try {
                if (headers != null)
                    androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/updateOfferSeenRequest",envelope,headers);
                else 
                    androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/updateOfferSeenRequest",envelope);
                
                // Receive envelope to process SoapObject and return after finishing
                Object retObj = envelope.bodyIn;
                // ksoap2 puts a server fault in bodyIn instead of throwing it, so the fault is
                // reported here and the method returns null.
                if (retObj instanceof SoapFault) {
                    SoapFault fault = (SoapFault) retObj;

                    Exception ex = new Exception(fault.faultstring);

                    if (this.eventHandler != null)
                        this.eventHandler.FensaLioFinishedWithException(ex);

                } else {
                    SoapObject result = (SoapObject) retObj;
                    // A body with zero properties skips both branches and returns null without any
                    // callback.
                    if (result.getPropertyCount() > 0) {
                        Object obj = result.getProperty(0);
                        
                        // A first property that is not a SoapObject throws on this cast and is
                        // handled by the catch.
                        com.FensaLio.WebServices.AppWS.appOfferSeenResponse result2 = new com.FensaLio.WebServices.AppWS.appOfferSeenResponse((SoapObject)obj);
                        
                        
                        return result2;
                   }
                    
                }
            } catch (Exception e) {

                if (this.eventHandler != null)
                    this.eventHandler.FensaLioFinishedWithException(e);

               e.printStackTrace();
            
            }
            return null;
        
         }

    /**
     * Empty, so a successful async result reaches no one while eventHandler is this instance.
     */
    public void FensaLioFinished(String methodName, Object Data) {

    }

    public void FensaLioFinishedWithException(Exception ex) {

    }

    public void FensaLioEndedRequest() {

    }

    public void FensaLioStartedRequest() {

    }

}
