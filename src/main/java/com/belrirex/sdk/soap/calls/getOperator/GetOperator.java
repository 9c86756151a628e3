/*
 * Calls the getOperators SOAP operation and builds an appGetOperatorsResponse whose
 * response.subUsers vector is rebuilt from every repeated subUsers element in the reply.
 * getOperatorsAsync puts a new deferred in the shared field and sends a progress note before the
 * background work. It performs the blocking call on a worker thread and resolves with the parsed
 * reply afterwards. The blocking call reports faults, empty bodies and exceptions to eventHandler,
 * which by default is this object and rejects the deferred. The isPending checks keep the first
 * outcome and ignore the rest.
 */
package com.belrirex.sdk.soap.calls.getOperator;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.VectoruserE;
import com.FensaLio.WebServices.AppWS.appGetOperatorsRequest;
import com.FensaLio.WebServices.AppWS.appGetOperatorsResponse;
import com.FensaLio.WebServices.AppWS.userE;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetOperator implements IFensaLioEvents {
    public GetOperator()
    {
        }
    public String url = "";
    public int timeOut = 60000;

    /**
     * Defaults to this object, so request events feed the deferred field below; the async path
     * calls it without a null check.
     */
    public IFensaLioEvents eventHandler = this;
    
    public Promise getOperatorsAsync(appGetOperatorsRequest request) throws Exception {
         return this.getOperatorsAsync(request, null);
    }

    public Promise getOperatorsAsync(final appGetOperatorsRequest request, final List<HeaderProperty> headers) throws Exception {
        // Replaced on every call; the callbacks act on whichever deferred the field holds when
        // they run.
        deferred = new DeferredObject();
        AsyncTask<Void, Void, appGetOperatorsResponse> task = new AsyncTask<Void, Void, appGetOperatorsResponse>() {

            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appGetOperatorsResponse doInBackground(Void... arg0) {
                // Runs on a worker thread; a null return means the failure was already reported
                // and the deferred rejected.
                return getOperators(request, headers);           
         }

            @Override
            protected void onPostExecute(appGetOperatorsResponse result) {
                eventHandler.FensaLioEndedRequest();
                // Only a non-null, parsed reply resolves the promise; failures were settled
                // earlier from the background thread.
                if (result != null)
                      eventHandler.FensaLioFinished("getOperators", result);
            }

        };
        task.execute();

// Every call on this instance returns the promise of a new deferred.
return deferred.promise();
    }
    
    public appGetOperatorsResponse getOperators(appGetOperatorsRequest request) {
        return getOperators(request, null);
    }


    /**
     * Uses the same request layout as the other calls but with a SoapEnvelope.VER10 envelope, and
     * post-processes the subUsers list after the generated response constructor runs. Returns null
     * after reporting any fault, empty body or exception to eventHandler.
     */
    public appGetOperatorsResponse getOperators(appGetOperatorsRequest request, List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

        envelope.implicitTypes = true;
        envelope.dotNet = false;
        SoapObject inputRequest = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getOperators");
        // Maps the "request" element in this namespace to the request class so the argument is
        // serialized as that type.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetOperatorsRequest ().getClass());
                inputRequest.addProperty("request", request); 
        envelope.setOutputSoapObject(inputRequest);

        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        androidHttpTransport.debug = true;


        try {

            // Extra HTTP headers go out only when a list is supplied; the SOAP action is the same
            // either way.
            if (headers != null) {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getOperatorsRequest\"", envelope, headers);

            } else {
                androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getOperatorsRequest\"", envelope);
            }


        Object response = envelope.bodyIn;

            // Faults come back as the body object, not as an exception, so one is built from the
            // fault string and reported.
            if (response instanceof SoapFault){

                        SoapFault fault = (SoapFault) response;
                        Exception ex= new Exception(fault.faultstring);
                        if(eventHandler!= null)
                            eventHandler.FensaLioFinishedWithException(ex);
            } else {

                SoapObject result = (SoapObject) response;
                // An empty body is reported here; because the next test then fails, the method
                // falls through to return null.
                if (result.getPropertyCount() == 0 && eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty response"));
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);

                    SoapObject j =  (SoapObject) obj;
                    appGetOperatorsResponse resultVariable = new appGetOperatorsResponse(j);

            // Collect every repeated "subUsers" element of the response into the vector
            VectoruserE res1 =new VectoruserE();
        // Reads the inner "response" element; hasProperty only decides whether to scan, and the
        // scan fetches the same element again.
        SoapObject j1 = (SoapObject)j.getProperty("response");
        if (j1.hasProperty("subUsers")){
        SoapObject j2 = (SoapObject)j.getProperty("response"); int cnt=j2.getPropertyCount();
        // Visits every child of response and keeps the complex ones named subUsers. For example,
        // children name, subUsers, subUsers, status give a vector of two userE. Children that are
        // not SoapObject are skipped before their name is read.
        for (int ic=0;ic < cnt;ic++) {
            if (j2.getProperty(ic) instanceof SoapObject)
            {
                PropertyInfo info1=new PropertyInfo();
                j2.getPropertyInfo(ic, info1);
                if (info1.name.equals("subUsers")) {
                    SoapObject j5=(SoapObject)j2.getProperty(ic);
                    res1.add(new userE(j5));
                    }
                }
            }
        }
        // Overwrites whatever the constructor set; when the reply has no subUsers element, the
        // field becomes an empty vector rather than null.
        resultVariable.response.subUsers = res1;
                    return resultVariable;


                

                }

             }

        } catch (Exception eee) {
        
            // Covers transport errors and bad casts alike; each rejects the pending deferred, and
            // the method then returns null.
            if(eventHandler!= null)
                eventHandler.FensaLioFinishedWithException(eee);

            eee.printStackTrace();
        }

        return null;
    }

    /**
     * Starts out pending so a failing blocking call has something to reject even before any async
     * call.
     */
    private Deferred deferred = new DeferredObject();

        @Override
    public void FensaLioStartedRequest() {
            // The guard skips the progress note if the current deferred is already settled.
            if (deferred.isPending())
                deferred.notify("Begin GetOperator");

    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {
        // The method name is ignored; once the deferred is settled, a later resolve is dropped.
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
