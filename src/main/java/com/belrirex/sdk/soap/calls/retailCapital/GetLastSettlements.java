/*
 * Requests the most recent settlements from the AppWS SOAP service and returns a response whose
 * settlement list is rebuilt by hand from the reply. An AsyncTask worker runs the blocking call,
 * which posts a SOAP 1.1 envelope and wraps the first body child in a response object. It then
 * walks that child's response element and collects every result element into a settlement vector.
 * onPostExecute resolves the instance's deferred with a non-null response. Faults, parse errors
 * and empty bodies reject it from the worker. Because the instance handles its own events, the
 * deferred is settled only through the callbacks at the end of the class.
 */
package com.belrirex.sdk.soap.calls.retailCapital;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.VectorsettlementE;
import com.FensaLio.WebServices.AppWS.appLastSettlementsRequest;
import com.FensaLio.WebServices.AppWS.appLastSettlementsResponse;
import com.FensaLio.WebServices.AppWS.settlementE;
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

public class GetLastSettlements implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
    public String url = "";
    public int timeOut = 60000;
    public IFensaLioEvents eventHandler;
    /**
     * One deferred per instance, and it settles only once, so each instance serves one async call.
     */
    private Deferred deferred = new DeferredObject();

    public GetLastSettlements() {
        // The promise depends on this self-reference; once it is replaced, these callbacks no
        // longer receive the request's outcome.
        eventHandler = this;
    }

    public Promise getLastSettlementsAsync(final appLastSettlementsRequest request) throws Exception {
        // The constructor sets this field, so the check fails only if a caller cleared it.
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IFensaLioEvents");
        return getLastSettlementsAsync(request, null);
    }

    /**
     * Resolves with the response and its rebuilt settlement list, or rejects on a fault, an
     * exception or an empty body.
     */
    public Promise getLastSettlementsAsync(final appLastSettlementsRequest request, final List<HeaderProperty> headers) throws Exception {
        // onPreExecute posts the progress message on the main thread; the worker result comes back
        // to onPostExecute on the main thread.
        AsyncTask<Void, Void, appLastSettlementsResponse> task = new AsyncTask<Void, Void, appLastSettlementsResponse>() {
            @Override
            protected void onPreExecute() {
                eventHandler.FensaLioStartedRequest();
            }

            @Override
            protected appLastSettlementsResponse doInBackground(Void... params) {
                return getLastSettlements(request, headers);
            }

            @Override
            protected void onPostExecute(appLastSettlementsResponse result) {
                eventHandler.FensaLioEndedRequest();
                // A null response was already turned into a rejection by the worker, so only a
                // non-null one resolves.
                if (result != null) eventHandler.FensaLioFinished("getLastSettlements", result);
            }
        };
        task.execute();
        return deferred.promise();
    }

    public appLastSettlementsResponse getLastSettlements(appLastSettlementsRequest request) {
        return getLastSettlements(request, null);
    }

    /**
     * Blocks until the reply arrives and never throws: every failure is handed to eventHandler and
     * the method returns null.
     */
    public appLastSettlementsResponse getLastSettlements(appLastSettlementsRequest request, List<HeaderProperty> headers) {
        appLastSettlementsResponse FensaLioReturn = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        // wrap Request object
        SoapObject input = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getLastSettlements");
        Class typemapObj = new appLastSettlementsRequest().getClass();
        // Binds the request element in the service namespace to the request class for the
        // serializer.
        envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", typemapObj);
        input.addProperty("request", request);
        envelope.setOutputSoapObject(input);
        HttpTransportSE transport = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
        transport.debug = true;
        try {
            if (headers != null) {
                // Unlike some sibling calls, the SOAPAction string here has no embedded quotes;
                // headers, when given, select the overload that sends them.
                transport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getLastSettlementsRequest", envelope, headers);
            } else
                transport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getLastSettlementsRequest", envelope);
            // A fault body becomes an Exception with the server's fault string and rejects the
            // deferred; the return value stays null.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault fault = (SoapFault) envelope.bodyIn;
                Exception exp = new Exception(fault.faultstring);
                if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(exp);
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getPropertyCount() > 0)
                    try {
                        SoapObject j = (SoapObject) result.getProperty(0);
                        FensaLioReturn = new appLastSettlementsResponse(j);
                        // The list starts empty and is filled only from result children, so a
                        // reply without settlements yields an empty vector rather than null.
                        VectorsettlementE vector1 = new VectorsettlementE();
                        // If the response element is absent, this lookup fails with an exception,
                        // which the catch below reports.
                        boolean hasProperty = ((SoapObject) j.getProperty("response")).hasProperty("result");
                        if (hasProperty) {
                            SoapObject j1 = (SoapObject) j.getProperty("response");
                            // Walks every child of the response element by index. For example, a
                            // response holding a status value and two result elements gives three
                            // children: the status value is not a SoapObject and is skipped, and
                            // the two results become two settlementE entries.
                            for (int i1 = 0, cnt1 = j1.getPropertyCount(); i1 < cnt1; i1++) {
                                Object obj1 = j1.getProperty(i1);
                                if (obj1 instanceof SoapObject) {
                                    PropertyInfo propertyInfoj1 = new PropertyInfo();
                                    // The child's name is only available through PropertyInfo, so
                                    // it is fetched here to keep just the elements named result.
                                    j1.getPropertyInfo(i1, propertyInfoj1);
                                    if (propertyInfoj1.name.equals("result")) {
                                        SoapObject obj11 = (SoapObject) j1.getProperty(i1);
                                        settlementE result1 = new settlementE(obj11);
                                        vector1.add(result1);
                                    }
                                }
                            }
                        }
                        // Overwrites whatever list the response constructor produced with the
                        // vector built above.
                        FensaLioReturn.response.result = vector1;
                    } catch (Exception e) {
                        if (eventHandler != null)
                            eventHandler.FensaLioFinishedWithException(e);
                        e.printStackTrace();
                        // Nulled here because FensaLioReturn was already assigned before the list
                        // parsing failed.
                        FensaLioReturn = null;
                    }
                else if (eventHandler != null)
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty getLastSettlements response"));
            }
        } catch (Exception e) {
            // Network failures and failed casts outside the list parsing land here; they are
            // reported, and a null return keeps onPostExecute from resolving.
            if (eventHandler != null)
                eventHandler.FensaLioFinishedWithException(e);
            e.printStackTrace();
            FensaLioReturn = null;
        }
        return FensaLioReturn;
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin GetLastSettlements");
    }

    @Override
    public void FensaLioFinished(String methodName, Object Data) {
        deferred.resolve(Data);
    }

    @Override
    public void FensaLioFinishedWithException(Exception ex) {
        this.deferred.reject(ex);
    }

    @Override
    public void FensaLioEndedRequest() {
    }
}
