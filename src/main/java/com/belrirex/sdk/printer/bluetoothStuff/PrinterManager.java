/*
 * Keeps one process-wide manager that drives a Datecs printer over a connector's streams and
 * prints receipt copies fetched from a SOAP service. init must run before printing. It wraps the
 * streams in a ProtocolAdapter and opens the printer, plus the stripe and RC663 readers in
 * protocol mode. It then checks the link with getInformation and registers itself so onDisconnect
 * can broadcast a disconnect intent. printReceipt returns a promise at once, and
 * ReceiptData.printCustomerReceipt settles it after printing fetched or cached receipt text.
 */
package com.belrirex.sdk.printer.bluetoothStuff;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.appRequestPosifyReceiptResponse;
import com.datecs.emsr.EMSR;
import com.datecs.printer.Printer;
import com.datecs.printer.ProtocolAdapter;
import com.datecs.rfid.RC663;
import com.belrirex.sdk.callbacks.RequestPosifyReceiptResponseDoneCallback;
import com.belrirex.sdk.datecs.connectivity.AbstractConnector;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.jdeferredext.TimedNDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.io.IOException;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class PrinterManager implements Printer.ConnectionListener

{


	private RC663 mRC663;
	private static final String TAG = "PrinterManager";
	Context context;

	/**
	 * Static, so it is shared by every caller. init sets it only after the printer answered
	 * getInformation, close clears it, and setEnablePrinter can override either.
	 */
	public static boolean enablePrinter=false;  //by default, printer is disabled
	enum printerState
	{
		DISCONNECTED,
		CONNECTED,
		UNKNOWN
	};
	private static PrinterManager instance;
	private ProtocolAdapter mProtocolAdapter;
	private ProtocolAdapter.Channel mPrinterChannel;
	private ProtocolAdapter.Channel mRFIDChannel;
	private ProtocolAdapter.Channel mEMSRChannel;
	private EMSR mEMSR;
	private Printer mPrinter;
	public static final String INTENT_BLUETOOTH_PRINTER_DISCONNECT="INTENT_BLUETOOTH_PRINTER_DISCONNECT";
	/**
	 * Starts as UNKNOWN, becomes CONNECTED at the end of a successful init and DISCONNECTED when
	 * the printer reports a lost link; isPrinterConnected reads only this field.
	 */
	public printerState pState=printerState.UNKNOWN;

	public boolean isPrinterConnected()
	{
		return (pState == printerState.CONNECTED);
	}

	/**
	 * Reached once init has registered this object with the printer. The broadcast uses the
	 * context stored by the first getInstance call, and the state changes only when that singleton
	 * exists.
	 */
	@Override
	public void onDisconnect() {
		Log.i("rjc", "printer onDisconnect");
		if (instance != null) {
			Intent intent = new Intent();
			intent.setAction(INTENT_BLUETOOTH_PRINTER_DISCONNECT);
			Log.i("rjc", "sending " + INTENT_BLUETOOTH_PRINTER_DISCONNECT);
			instance.context.sendBroadcast(intent);
			pState = printerState.DISCONNECTED;
		}
	}

	private PrinterManager() {

	}

	/**
	 * Synchronized so that only one instance is created; the context from the first call is kept
	 * and later context arguments are ignored.
	 */
	public static synchronized PrinterManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		instance = new PrinterManager();
		instance.context = context;
		return instance;
	}

	private AbstractConnector mConnector;

	/**
	 * If stream setup or getInformation throws, the IOException leaves this method before the
	 * state is set to CONNECTED and before the listener is registered.
	 */
	public void init(AbstractConnector connector) throws IOException {
		Log.d(TAG, "Initialize printer...");

		mConnector = connector;





		mProtocolAdapter = new ProtocolAdapter(mConnector.getInputStream(),
				mConnector.getOutputStream());

		if (mProtocolAdapter.isProtocolEnabled()) {
			Log.d(TAG, "Protocol mode is enabled");

			// Get printer channel
			mPrinterChannel = mProtocolAdapter.getChannel(1);
			mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());

			// Get EMSR channel
			mEMSRChannel = mProtocolAdapter.getChannel(15);
			try { mEMSRChannel.close(); } catch (IOException e1) { }
			try {
				mEMSRChannel.open();

				mEMSR = new EMSR(mEMSRChannel.getInputStream(),mEMSRChannel.getOutputStream());

				EMSR.EMSRKeyInformation keyInfo = mEMSR.getKeyInformation(1);
				// An untampered key slot with version 0 gets a key loaded from a freshly built
				// exchange block before encryption is turned on.
				if (!keyInfo.tampered && keyInfo.version == 0) {
					Log.d(TAG, "Missing encryption key");

					byte[] exchangeBlob = CryptographyHelper.createKeyExchangeBlock(
							0xFF, 1, 0x01, CryptographyHelper.AES_DATA_KEY_BYTES, null);
					mEMSR.loadKey(exchangeBlob);
				}

				mEMSR.setEncryptionType(2);
				mEMSR.enable();

				Log.d(TAG, "Encrypted magnetic stripe reader is available");
			} catch (IOException e) {
				if (mEMSR != null) {
					mEMSR.close();
					mEMSR = null;
				}
			}

			// Get RFID channel
			mRFIDChannel = mProtocolAdapter.getChannel(13);
			try { mRFIDChannel.close(); } catch (IOException e1) { }
			try {
				mRFIDChannel.open();

				mRC663 = new RC663(mRFIDChannel.getInputStream(), mRFIDChannel.getOutputStream());
				mRC663.enable();

				Log.d(TAG, "RC663 reader is available");
			} catch (IOException e) {
				if (mRC663 != null) {
					mRC663.close();
					mRC663 = null;
				}
			}
		} else {
			Log.d(TAG, "Protocol mode is disabled");

			// Without protocol mode the printer owns the raw streams, and none of the channel or
			// reader fields are set here.
			mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
		}

		// Test communication with the printer
		mPrinter.getInformation();
		pState=printerState.CONNECTED;
		enablePrinter=true;

		// Set connection listener to handle disconnect
		mPrinter.setConnectionListener(PrinterManager.this);


	}



	public void close() {
		if (mConnector != null) {
			try { mConnector.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		enablePrinter=false;
	}

	public ProtocolAdapter getProtocolAdapter() { return mProtocolAdapter; }
	public ProtocolAdapter.Channel getPrinterChannel() { return mPrinterChannel; }
	public Printer getPrinter() { return mPrinter; }

	public boolean isPrinterEnabled() {
		return enablePrinter;
	}

	/**
	 * In raw mode mPrinterChannel is never set, so only the printer handle is checked.
	 */
	public boolean getIsPaired() {

		return (getPrinter() != null);
	}
	public void setEnablePrinter(boolean set) {
		enablePrinter = set;
	}

	public EMSR getEMSR() { return mEMSR; }
	public RC663 getRC663() { return mRC663; }


	/**
	 * Cached between printReceipt calls. It is replaced each time the receipt is fetched, and
	 * non-customer copies reuse it.
	 */
	ReceiptData receiptData=null;
	private class ReceiptData
	{
		String customerReceipt="";
		String merchantReceipt="";
		String signature="";
		String merchantLogo="";
		String merchantInfo="";
		String tillSlipReceipt="";

		public ReceiptData(String customerReceipt,String merchantReceipt,String tillSlipReceipt, String signature, String merchantLogo, String merchantInfo)
		{
			this.customerReceipt = customerReceipt;
			this.merchantReceipt = merchantReceipt;
			this.signature = signature;
			this.merchantLogo = merchantLogo;
			this.merchantInfo = merchantInfo;
			this.tillSlipReceipt = tillSlipReceipt;
		}

		/**
		 * ReceiptType 1 prints the customer copy, 2 the merchant copy and 3 the till slip. Other
		 * values print nothing but still feed paper. def is rejected when getIsPaired() is false,
		 * as nothing can be printed.
		 */
		public void printCustomerReceipt(int ReceiptType,TimedNDeferred def) throws IOException
		{
			//first check if we are connected
			if(getIsPaired())
			{
				mPrinter.reset();
				if(ReceiptType==1){ //1 is Customer recepit
					getPrinter().printText(customerReceipt);
				}else if(ReceiptType==2){//merchant receipt
					getPrinter().printText(merchantReceipt);
				}else if(ReceiptType==3){//till slip
					getPrinter().printText(tillSlipReceipt);
				}
				mPrinter.feedPaper(110);
				mPrinter.flush();


			}
			else
			{
				def.reject(new IOException("printer is not paired"));
				return;
			}
			// Reached only after a print with no exception. An IOException from the printer
			// propagates to printReceipt, which rejects def.
			def.resolve("success");
		}

	}


	/**
	 * This method is used to write logs
	 */
	private void log(String str) {
		log(str, false);
	}

	private void log(String str, boolean ignoreVerbose) {
		LoggerHelper.logDebug(getClass().getSimpleName(), str);
	}

	/**
	 * ReceiptType 1, or an empty cache, triggers a web fetch. For example, a call with 1 fetches
	 * and prints the customer copy, then a call with 2 prints the merchant copy from the cache
	 * with no network call.
	 */
	public Promise printReceipt(Device.printerTypes type, final int ReceiptType,long terminalId,String auth, final Context context) throws Exception
	{
		final TimedNDeferred def=new TimedNDeferred(20000L,"printReceipt");

		log("printing receipt...");

		if(receiptData != null && ReceiptType!=1) //reuse cached receipt data for non-customer copies
		{
			try {
				doBtPrinterReceipt(receiptData,def,ReceiptType);
			}catch(Exception ex)
			{
				ex.printStackTrace();
				def.reject(ex);
			}
		}else // fetch receipt data
		{
			// The request completes later, so the promise below is returned unsettled and def is
			// settled inside these callbacks.
			SoapSDKBase.requestPosifyReceipt(terminalId, auth,context).done(new RequestPosifyReceiptResponseDoneCallback() {
				@Override
				public void onDone(appRequestPosifyReceiptResponse result) {
					try {
						log("ws call done");
						// Logo and merchant info are left empty; only the three receipt bodies and
						// the signature come from the response.
						receiptData = new ReceiptData(result.response.customerReceiptBody,
								result.response.merchantReceiptBody,
								result.response.tillSlipReceiptBody,
								result.response.signature, "", "");
						doBtPrinterReceipt(receiptData, def, ReceiptType);
					}catch(Exception ex)
					{
						ex.printStackTrace();
						def.reject(ex);
					}
				}
			}).fail(new FailCallback() {
				@Override
				public void onFail(Object result) {

					def.reject(result);
				}
			});
		}
		return def.promise();
	}

	private void doBtPrinterReceipt(ReceiptData receiptData,TimedNDeferred def,int ReceiptType) throws Exception
	{
		receiptData.printCustomerReceipt(ReceiptType,def);
	}
}
