/*
 * Fetches one transaction's details over SOAP and returns them either directly or through a
 * promise. The synchronous call sends the request, wraps the first body property as the response,
 * and then rebuilds its basket items from the raw reply. Faults and exceptions go to eventHandler,
 * by default this object, which rejects the deferred. The async form runs that call on an
 * AsyncTask and then resolves or rejects the same deferred according to the response code. Every
 * rejection in this class carries a String rather than an exception.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.VectortransactionBasketE;
import com.FensaLio.WebServices.AppWS.appGetTrxDetailRequest;
import com.FensaLio.WebServices.AppWS.appGetTrxDetailResponse;
import com.FensaLio.WebServices.AppWS.transactionBasketE;
import com.belrirex.sdk.helper.SoapHelper;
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

/**
 * Request to return the full details of a transaction.
 */
public class GetTransactionDetail implements IFensaLioEvents
{
	public String NAMESPACE = SoapSDKBase.server_namespace;
	public String url = "";
	public int timeOut = 60000;
	public int deferredTimeout = 60000;
	public com.FensaLio.WebServices.AppWS.IFensaLioEvents eventHandler;

	public GetTransactionDetail(){
		eventHandler = this;		
	}
	
	/**
	 * There is one deferred per instance. Every async call returns it, and failures from the
	 * synchronous call also reject it.
	 */
	private Deferred deferred = new DeferredObject();

	public org.jdeferred.Promise getTrxDetailAsync(
			final appGetTrxDetailRequest request) {
		return getTrxDetailAsync(request, null);
	}
	
	public org.jdeferred.Promise getTrxDetailAsync(
			final appGetTrxDetailRequest request, final List<HeaderProperty> headers) {
		AsyncTask<Void, Void, appGetTrxDetailResponse> task = new AsyncTask<Void, Void, appGetTrxDetailResponse>() 
		{
			@Override
			protected void onPreExecute() 
			{
				eventHandler.FensaLioStartedRequest();
			}
			
			@Override
			protected appGetTrxDetailResponse doInBackground(Void... arg0) 
			{
				return getTrxDetail(request, headers);
			}
			@Override
			protected void onPostExecute(appGetTrxDetailResponse result) 
			{
				eventHandler.FensaLioEndedRequest();
				if (result!=null)
				{
					// A non-null result resolves only when its response code parses as SUCCESS;
					// any other code rejects with a message.
					if (SoapHelper.parseResponse(result.responseCode) == SoapHelper.responseVal.SUCCESS) {
						eventHandler.FensaLioFinished("getTrxDetail", result);
					} else {
						deferred.reject("Bad SOAP response on GetTrxDetail");
					}
				}
				else if (deferred.isPending())
				{
					// Reached when the background call returned null. If that call already
					// reported a failure, the deferred is no longer pending and is left alone.
					// Otherwise, as for a body with no properties, it is rejected here.
					deferred.reject("Empty SOAP response on GetTrxDetail");
				}
			}
		};
		task.execute();
		
		return deferred.promise();
	}	
	
	
	public appGetTrxDetailResponse getTrxDetail(final appGetTrxDetailRequest request)
	{
		return getTrxDetail(request, null);
	}
	
	public appGetTrxDetailResponse getTrxDetail(final appGetTrxDetailRequest request, final List<HeaderProperty> headers) {
		HttpTransportSE ht = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		appGetTrxDetailRequest inRequest = request;
		appGetTrxDetailResponse response = null;
		SoapObject request1 = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getTrxDetail");
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetTrxDetailRequest()
				.getClass());
		request1.addProperty("request", inRequest);
		
		
		envelope.setOutputSoapObject(request1);

		ht = SoapSDKBase.transport("/ikhokha/AppWS", timeOut);
		try {

			// The SOAP action is passed with surrounding double quotes.
			if(headers != null)
				ht.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getTrxDetailRequest\"", envelope, headers);
			else
				ht.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getTrxDetailRequest\"", envelope);
			Object retObj = envelope.bodyIn;
			if (retObj instanceof SoapFault) {
				SoapFault fault = (SoapFault) retObj;
				Exception ex = new Exception(fault.faultstring);
				if (eventHandler != null)
					this.eventHandler.FensaLioFinishedWithException(ex);
			} else {
				SoapObject result = (SoapObject) retObj;
				if (result.getPropertyCount() > 0) {
					Object obj = result.getProperty(0);
					appGetTrxDetailResponse detail = new appGetTrxDetailResponse((SoapObject) obj);
					
					// Reads the same first property again as a raw SoapObject so that basket items
					// can be collected by element name.
					SoapObject pii = (SoapObject) result.getProperty(0);
					
					VectortransactionBasketE basketItems = new VectortransactionBasketE();
					
					SoapObject resp1 = (SoapObject)pii.getProperty("response");
					
					if(resp1.hasProperty("trxDetail"))
					{
						SoapObject trxDetail = (SoapObject) resp1.getProperty("trxDetail");
						
						int vni = trxDetail.getPropertyCount();
						
						// Keeps only SoapObject children named "basketItem", in reply order. For
						// example, children basketItem, total, basketItem yield two items.
						for (int i = 0; i < vni; i++) {
							if (trxDetail.getProperty(i) instanceof SoapObject) {
								PropertyInfo pi = new PropertyInfo();
								trxDetail.getPropertyInfo(i, pi);
								String name = pi.getName();
								
								if (name.equals("basketItem")) {
									SoapObject child = (SoapObject) trxDetail.getProperty(i);
									basketItems.add(new transactionBasketE(child));
								}
							}
	                    }
					}
					// Replaces whatever basket list the wrapper holds. When trxDetail is absent,
					// the empty list is stored.
					detail.response.trxDetail.basketItem = basketItems;
					response = detail;
				}
			}
		} catch (Exception e) {
			// On the background thread this rejects the deferred before onPostExecute runs.
			if (eventHandler != null)
				this.eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public void FensaLioStartedRequest() {
		deferred.notify("Started GetTransactionDetail");
	}

	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}

	@Override
	public void FensaLioFinishedWithException(Exception e) {
		// Rejects with the exception's string form, which matches the String rejections in
		// onPostExecute.
		deferred.reject(e.toString());
	}

	@Override
	public void FensaLioEndedRequest() {
		
	}
}
