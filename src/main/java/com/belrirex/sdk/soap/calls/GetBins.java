/*
 * Fetches card BIN ranges and card-type account rules from the AppWS SOAP service and replaces the
 * locally stored copies with them. getBinsAsync runs the blocking getBins on an AsyncTask worker
 * and returns the promise of the single deferred field. getBins sends the envelope and parses the
 * first body child. When the response carries more than three entries, processBinReturn splits
 * them into bins and account rules, and a replace-all save writes each list. Failures reject the
 * deferred through the event callbacks, and onPostExecute resolves it only when getBins returned a
 * response.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.WS_Enums;
import com.FensaLio.WebServices.AppWS.appGetBinsRequest;
import com.FensaLio.WebServices.AppWS.appGetBinsResponse;
import com.FensaLio.WebServices.AppWS.binE;
import com.FensaLio.WebServices.AppWS.cardTypeAccountE;
import com.belrirex.sdk.VariableManager;
import com.belrirex.sdk.datatypes.CardBin;
import com.belrirex.sdk.datatypes.CardTypeAccounts;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetBins implements IFensaLioEvents {

	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public String url = "";
	/**
	 * Timeout in milliseconds handed to SoapSDKBase.transport; the default is 60 seconds.
	 */
	public int timeOut = 60000;

	public WS_Enums.SoapProtocolVersion soapVersion;

	/**
	 * While this points at the object itself, the callbacks settle the deferred below; any other
	 * handler receives them instead and the promise is left pending.
	 */
	public IFensaLioEvents eventHandler = this;

	/**
	 * Takes seconds and stores milliseconds, so setTimeOut(30) gives 30000; inputs above 2147483
	 * overflow the int.
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut * 1000;
	}
	
	/**
	 * Created once per instance and settled at most once by jdeferred, so each instance serves a
	 * single request.
	 */
	Deferred deferred = new DeferredObject();

	public GetBins() {
	}

	public Promise getBinsAsync(final appGetBinsRequest request) {
		return this.getBinsAsync(request, null);
	}

	/**
	 * Must be called on the main thread, as AsyncTask.execute requires. Resolution happens on the
	 * main thread, but rejections and the progress notice come from the worker thread inside
	 * getBins. DeferredObject runs callbacks on the thread that settles it.
	 */
	public Promise getBinsAsync(final appGetBinsRequest request, final List<HeaderProperty> headers) {

		new AsyncTask<Void, Void, appGetBinsResponse>() {
			protected void onPreExecute() {
			};

			protected appGetBinsResponse doInBackground(Void... unused) {
				return getBins(request, headers);
			};

			protected void onPostExecute(appGetBinsResponse result) {

				eventHandler.FensaLioEndedRequest();
				
				// A null result means getBins has already rejected, so resolving only on non-null
				// avoids settling twice.
				if (result != null) {
					eventHandler.FensaLioFinished("getBins", result);					
				}
			};

		}.execute();	
		
		return deferred.promise();
		
	}

	public appGetBinsResponse getBins(final appGetBinsRequest request) {
		return this.getBins(request, null);
	}

	/**
	 * Called directly, a success returns the response without resolving the deferred, while each
	 * failure reports through eventHandler and returns null.
	 */
	public appGetBinsResponse getBins(final appGetBinsRequest request, final List<HeaderProperty> headers) {
		
		Log.d("appGetBinsResponse", "start");

		// 100 is ksoap2's SOAP 1.0 envelope version, and null request fields are left out of the
		// XML.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.skipNullProperties = true;

		SoapObject request_AppWS = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getBins");

		appGetBinsRequest request_request = null;
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetBinsRequest().getClass());
		request_request = request;
		request_AppWS.addProperty("request", request_request);
		envelope.setOutputSoapObject(request_AppWS);

		HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/ikhokha/AppWS", this.timeOut);
		try {

			if (headers != null) {
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getBinsRequest\"", envelope, headers);
			} else {
				androidHttpTransport.call("\"http://app.ws.api.cardserver.elrora.com/AppWS/getBinsRequest\"", envelope);
			}

			// A fault rejects with its faultstring and falls through to return null, so
			// onPostExecute does not resolve.
			if (envelope.bodyIn instanceof SoapFault) {
				String str = ((SoapFault) envelope.bodyIn).faultstring;
				Exception ex = new Exception(str);

				if (eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;

				if (result.getPropertyCount() > 0) {

					Object j = result.getProperty(0);

					// A first child that is not a SoapObject throws ClassCastException here, which
					// the catch below turns into a rejection.
					appGetBinsResponse resultVariable = new appGetBinsResponse((SoapObject) j);

					if(((SoapObject) j).hasProperty("response")) {

						SoapObject rspn = (SoapObject)((SoapObject) j).getProperty("response");

						// Storage only happens when the response holds more than three children;
						// with three or fewer the tables stay as they are and the response is
						// still returned.
						if(rspn.getPropertyCount() > 3) {
							
							LoggerHelper.logInfo("SOAP GET BINS", "pre notified");
							// The progress notice goes out from this worker thread before the
							// tables are rewritten.
							eventHandler.FensaLioStartedRequest();
							LoggerHelper.logInfo("SOAP GET BINS", "notified");

							// A failed save rejects and returns null, so it is never also reported
							// as a successful response.
							if(!processBinReturn((SoapObject)((SoapObject) j).getProperty("response")))
							{
								eventHandler.FensaLioFinishedWithException(new Exception("Bin processing Failed"));
								
								return null;
							}
						}
					}
					LoggerHelper.logInfo("SOAP GET BINS", "returning the goodies");
					return resultVariable;
				} else if (eventHandler != null) {
					eventHandler.FensaLioFinishedWithException(new Exception("Empty getBins response"));
				}
			}
		} 
		catch (Exception e) {
			if (eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}

		return null;
	}
	@Override
	public void FensaLioEndedRequest() {
		
	}
	@Override
	public void FensaLioStartedRequest() {
		deferred.notify("Begin GetBins SOAP");
	}
	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}
	@Override
	public void FensaLioFinishedWithException(Exception ex) {
		deferred.reject(ex);
	}

	private Boolean processBinReturn(SoapObject binList)
	{

		ArrayList<CardBin> bins = new ArrayList<> ();
		ArrayList<CardTypeAccounts> cbas = new ArrayList<> ();

		// Children that are not SoapObjects, or that carry neither a bin nor an accountType
		// property, are skipped; a child with both is read as a bin only.
		for (int i = 0; i < binList.getPropertyCount(); i++) {
			if(binList.getProperty(i) instanceof SoapObject)
			{
				SoapObject so = (SoapObject)binList.getProperty(i);

				if(so.hasProperty("bin"))
				{
					binE bObject = new binE(so);

					// panLength is stored in its String.valueOf text form.
					CardBin b = new CardBin(bObject.bin, String.valueOf(bObject.panLength), bObject.cardType);

					bins.add(b);
				}
				else
				{	if(so.hasProperty("accountType"))
					{
						cardTypeAccountE cbs = new cardTypeAccountE(so);

						CardTypeAccounts ca = new CardTypeAccounts(cbs.cardType, 
								cbs.accountType, 
								String.valueOf(cbs.refundAllowed),
								String.valueOf(cbs.cashbackAllowed),
								String.valueOf(cbs.inquiryAllowed));

						cbas.add(ca);
					}
				}
			}
		}


		boolean success = false;

		// The && short-circuits: if saving bins fails, the account rules are not touched and false
		// is returned.
		if(processBinList(bins) && processCardAccounts(cbas))
		{
			success = true;
		}

		return success;
	}

	/**
	 * Existing rows are deleted before the new bins are saved, so an empty list leaves the table
	 * empty; any exception yields false.
	 */
	private Boolean processBinList(ArrayList<CardBin> bins)
	{
		try
		{
			VariableManager.database.open();
			ArrayList<CardBin> bobs = CardBin.retrieveFromDB(null, null, null, true);
			
			//clear tables for save
			if (bobs.size() != 0){ CardBin.deleteTableData();}
			
			for (CardBin b : bins) {
				bobs.add(b);
				b.saveToDB(false);
			}
			
			VariableManager.database.close();
			
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Same replace-all pattern as processBinList, applied to the card-type account rules.
	 */
	private Boolean processCardAccounts(ArrayList<CardTypeAccounts> cbas)
	{

		try
		{
			VariableManager.database.open();
			ArrayList<CardTypeAccounts> cardAccounts = CardTypeAccounts.retrieveFromDB(null, null, null, true);	
			
			//clear tables for save
			if (cardAccounts.size() != 0){ CardTypeAccounts.deleteTableData();}
			
			for (CardTypeAccounts b : cbas) {
				cardAccounts.add(b);
				b.saveToDB(false);
			}
			VariableManager.database.close();
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}
}
