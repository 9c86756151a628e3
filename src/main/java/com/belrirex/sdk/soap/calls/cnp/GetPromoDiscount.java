/*
 * Asks the AppWS SOAP service for a promotional discount and delivers the answer through a
 * jdeferred promise. The instance handles its own IFensaLioEvents callbacks, so progress,
 * resolution and rejection all land on the one deferred it creates. The async method runs the
 * blocking getPromoDiscount on an AsyncTask. Faults and exceptions reject the promise with the raw
 * Exception from the worker thread, and onPostExecute resolves it on the main thread with the
 * response or, for an empty body, with null.
 */
package com.belrirex.sdk.soap.calls.cnp;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetPromoDiscountRequest;
import com.FensaLio.WebServices.AppWS.appGetPromoDiscountResponse;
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

public class GetPromoDiscount implements IFensaLioEvents {
    public String NAMESPACE = "http://app.ws.api.cardserver.example/";
    public String url = "";
    public int timeOut = 60000;
    /**
     * Must stay non-null for the async path, since onPreExecute calls it without a check.
     */
    public IFensaLioEvents eventHandler;
    /**
     * Never recreated, so one instance backs one promise and repeated async calls share it.
     */
    private Deferred deferred = new DeferredObject<>();

    public GetPromoDiscount()
    {
        eventHandler = this;
    }

    /**
     * The throws clause makes every caller catch or declare Exception.
     */
    public Promise getPromoDiscountAsync(final appGetPromoDiscountRequest request) throws Exception {
        final List<HeaderProperty> headers= null;
        return getPromoDiscountAsync(request,headers);
    }

    public Promise getPromoDiscountAsync(final appGetPromoDiscountRequest request, final List<HeaderProperty> headers) throws Exception {
        AsyncTask<Void, Void, appGetPromoDiscountResponse> task = new AsyncTask<Void, Void, appGetPromoDiscountResponse>() {
            protected void onPreExecute()
            {
                eventHandler.FensaLioStartedRequest();
            }
            @Override
            protected appGetPromoDiscountResponse doInBackground(Void... arg0) {
                return getPromoDiscount(request,headers);
            }
            @Override
            protected void onPostExecute(appGetPromoDiscountResponse result) {
                // A null result means a fault, an exception or an empty body; faults and
                // exceptions have already rejected the promise, and an empty body resolves it
                // with null.
                eventHandler.FensaLioEndedRequest();
                if (result != null)
                    eventHandler.FensaLioFinished("getPromoDiscount", result);
                else if (deferred.isPending())
                    deferred.resolve(null);
            }
        };
        // Must run on the main thread; the promise is returned before the request completes.
        task.execute();

        return deferred.promise();
    }

    public appGetPromoDiscountResponse getPromoDiscount(final appGetPromoDiscountRequest request) {
        final List<HeaderProperty> headers= null;
        return getPromoDiscount(request,headers);
    }


    public appGetPromoDiscountResponse getPromoDiscount(final appGetPromoDiscountRequest request, List<HeaderProperty> headers) {


        // Builds a SOAP 1.1 envelope, with the same type and namespace settings as the other
        // calls.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes =true;
        envelope.dotNet = false;
        // Request fields that are null are left out of the XML entirely.
        envelope.skipNullProperties = true;
        SoapObject request_AppWS = new SoapObject("http://app.ws.api.cardserver.example/", "getPromoDiscount");


        envelope.addMapping("http://app.ws.api.cardserver.example/", "request", new appGetPromoDiscountRequest().getClass());
        request_AppWS.addProperty("request",request);

        envelope.setOutputSoapObject(request_AppWS);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/payments/AppWS", timeOut);
        // ksoap2 then keeps the raw request and response XML in the transport's requestDump and
        // responseDump.
        androidHttpTransport.debug = true;
        try {

            // The soapAction string carries literal double quotes, and they are sent as part of
            // the SOAPAction header value.
            if (headers != null)
                androidHttpTransport.call("\"http://app.ws.api.cardserver.example/AppWS/getPromoDiscountRequest\"", envelope,headers);
            else
                androidHttpTransport.call("\"http://app.ws.api.cardserver.example/AppWS/getPromoDiscountRequest\"", envelope);

            Object response = envelope.bodyIn;

            if (response instanceof SoapFault) {
                SoapFault fault = (SoapFault)response;
                // The fault's faultstring becomes the message of the Exception that rejects the
                // promise.
                Exception ex=new Exception(fault.faultstring);
                if (eventHandler!=null)
                    eventHandler.FensaLioFinishedWithException(ex);
            }
            else {

                SoapObject result = (SoapObject) response;

                // An empty body falls through to return null without reporting anything, which
                // onPostExecute turns into resolve(null).
                if (result.getPropertyCount() > 0) {

                    // Only the first child of the body becomes the response; any others are
                    // ignored.
                    SoapObject j = (SoapObject) result.getProperty(0);

                    return new appGetPromoDiscountResponse(j);
                }
            }
        } catch (Exception e) {
            if (eventHandler!=null)
                eventHandler.FensaLioFinishedWithException(e);
            // Printed after reporting, whether or not a handler is set.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void FensaLioStartedRequest() {
        deferred.notify("Begin getPromoDiscount");
    }
    @Override
    public void FensaLioFinished(String methodName, Object Data) {

        // Reached only with a non-null response from onPostExecute; the empty-body case resolves
        // the deferred directly instead.
        deferred.resolve(Data);
    }
    @Override
    public void FensaLioFinishedWithException(Exception ex) {

        // Rejects with the Exception itself, so failure callbacks receive an Exception rather than
        // a response object.
        deferred.reject(ex);
    }
    @Override
    public void FensaLioEndedRequest() {

    }
}
