/*
 * Runs one card payment on a Datecs pinpad and reports its outcome through a promise.
 * doCardTransaction resets the shared state and builds a worker task. runAsync runs that task on a
 * new thread: it initialises the EMV engine, registers a listener, starts the card transaction and
 * then waits on mSyncRoot until the listener delivers finish data or a cancel flag is set. When
 * the card asks for online authorisation, onOnlineAuthorisationReq collects encrypted and plain
 * card data and the PIN, calls the card purchase SOAP service and writes the reply back to the
 * card. After the card finishes, the worker decides from the flags in trx_context whether to call
 * the confirm service, and then resolves or rejects the deferred whose promise the caller got. The
 * fields trxContext, mTransaction, pdr and beyondReturn are shared by the caller, the worker
 * thread and the pinpad callbacks, and a new doCardTransaction call replaces them.
 */
package com.belrirex.sdk.datecs.processor;

import android.os.SystemClock;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.appCardPurchaseConfirmResponse;
import com.FensaLio.WebServices.AppWS.appCardPurchaseResponse;
import com.datecs.pinpad.DeviceInfo;
import com.datecs.pinpad.Pinpad;
import com.datecs.pinpad.PinpadException;
import com.datecs.tlv.BerTlv;
import com.datecs.tlv.Tag;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.datecs.manager.PinpadManager;
import com.belrirex.sdk.datecs.processor.messages.TransAcceptReturn;
import com.belrirex.sdk.datecs.processor.messages.TransProgressReturn;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.ErrorReporter;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.SoapHelper;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.jdeferredext.TimedNDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class TransProcessor
{
        /**
         * Value in milliseconds: at the start of the transaction it is divided by 1000, so the
         * pinpad gets a timeout of 20000 / 1000 = 20.
         */
        private static int LONG_TIMEOUT = 20 * 1000;
        /**
         * Sent to PerformCardPurchase as the device type of every purchase request made here.
         */
        String device_type = "BluPad50";

        /**
         * Transaction being processed. doCardTransaction sets it; the purchase reply fills its
         * transaction values, and the confirm reply sets its result and airtime PIN.
         */
        private Transaction mTransaction;
        /**
         * Monitor shared by the worker's wait loop and by the two things that wake it:
         * onTransactionFinish when card data arrives and cancelTransaction when a cancel is
         * requested.
         */
        private final Object mSyncRoot = new Object();
        /**
         * Flags and reply codes for the current transaction. doCardTransaction creates a new one
         * each time, so it must have run before a cancel or an authorisation touches this field.
         */
        trx_context trxContext;
        /**
         * Wraps the pinpad together with the TLV data of the current step.
         * onOnlineAuthorisationReq points it at the authorisation request data, and the worker
         * later points it at the finish data.
         */
        PinpadDataTranseiver pdr;
        /**
         * Supplies the CPU serial that is passed along when encrypted tags are read, and the
         * device serial and application name that go into error reports.
         */
        DeviceInfo devInfo;
        /**
         * Becomes true just before the purchase call is made, and from then on
         * performExternalCancelTransaction refuses to cancel. doCardTransaction sets it back to
         * false for every new transaction.
         */
        boolean beyondReturn = false;
        /**
         * doCardTransaction sets this only to true, so once set it stays set for this instance.
         * The LED switch in the worker reads the method parameter of the same name instead.
         */
        boolean backlight = false;

        /**
         * When true, aborted transactions and transactions that end without a confirm are sent to
         * ErrorReporter with their amount, device details and raw finish data.
         */
        boolean errorReportingEnable = false;

        public void setErrorReportingEnable(boolean enable) {
                this.errorReportingEnable = enable;
        }


        /**
         * Returns true after asking for a cancel, or false once beyondReturn is set. After that
         * point a purchase request may already be on its way, so cancelling is no longer allowed.
         */
        public boolean performExternalCancelTransaction(){
            if(!beyondReturn) {
                cancelTransaction(PinpadManager.pinpad());
                return true;
            }
                return false;
        }

        /**
         * Sets trxCancel under the monitor and wakes the worker at once instead of after its
         * one-second wait. It does not stop the pinpad itself: the worker calls
         * emv2CancelTransaction after its loop ends.
         */
        void cancelTransaction(Pinpad pinpad) {
                synchronized (mSyncRoot) {
                        trxContext.trxCancel = true;
                        mSyncRoot.notify();
                }
        }

        /**
         * Looks up the account codes allowed for the card's BIN. If there are several, it shows
         * their readable names on the pinpad and maps the chosen name back to a code; if there is
         * one, it uses that code. An empty list makes get(0) throw, and the outer catch of
         * onOnlineAuthorisationReq then cancels the transaction.
         */
        void performAccountTypeSelection(Pinpad pinpad, PinpadDataTranseiver pdr, Transaction mTransaction) throws  Exception
        {
                String bin = pdr.getBIN();
                log("BIN of card:"+bin);
                ArrayList<String> accounts = TransactionHelper.AccountSelection(bin, "0");
                if (accounts.size() > 1) {
                        ArrayList<String> readable = TransactionHelper.AccountType.readable(accounts);
                        // The index returned points into the readable list, which is why the code
                        // is looked up from readable.get(accIdx) and not from accounts.
                        int accIdx = PinpadManager.showAccountTypeSelection(pinpad, readable.toArray(new String[readable.size()]));
                        String accountType = TransactionHelper.AccountType.toCode(readable.get(accIdx));
                        mTransaction.accountType = accountType;
                } else {
                        mTransaction.accountType = accounts.get(0);
                }
                log("Account type selection code is:"  + this.mTransaction.accountType);
        }

        /**
         * Handles an online authorisation. It is called by the pinpad listener for purchases
         * (refund false) and by the worker with the finish data for refunds (refund true). It
         * blocks until the SOAP purchase call settles, so the results are in trxContext when it
         * returns. Any failure cancels the transaction, and the worker then picks an abort reason
         * from the flags set here.
         */
        public  void onOnlineAuthorisationReq(final byte[] ARQC, final Pinpad pinpad, boolean refund, String lat, String lng, String version)
        {
                try {

                        // Both callers can reach this method in one transaction. This guard makes
                        // sure the card data is read and the purchase is requested once, and a
                        // second call returns without doing anything.
                        if (trxContext.authRunOnce) {
                                return;
                        }

                        trxContext.authRunOnce = true;

                        final boolean isRefund = refund;

                        // From here on pdr reads from the authorisation request data, so BIN,
                        // signature and interface checks use what the card just sent.
                        pdr = new PinpadDataTranseiver(pinpad, ARQC);
                        log("onOnlineAuthorisationRequest");

                        log("Process ONLINE request");
                        log("  @Tag: ", BerTlv.createList(ARQC));


                        performAccountTypeSelection(pinpad, pdr, mTransaction);

                        // For purchases the card data decides whether a signature is needed;
                        // refunds skip that check.
                        if (isRefund == false) {
                                trxContext.signatureRequired = pdr.getSignature();
                        } else {
                                trxContext.signatureRequired = true; //all refunds require signature
                        }

                        //if this is a magnetic stripe card that should use the chip - abort the transaction
                        if (isRefund == false) {
                                // Tag 0xC3 holds the interface used. The value 0x04 is handled as
                                // magnetic stripe, as the confirm path's comment also states.
                                int interfaceDevice = BerTlv.find(ARQC, 0xC3).getValueInt();
                                if (interfaceDevice == 0x04) {
                                        log("mag interface");
                                        if (pdr.shouldUseChip()) {
                                                log("Aborting trx - should use chip");
                                                // The cancel comes before useChip is set, and the
                                                // worker's abort branch later reads useChip to
                                                // report the use-chip reason instead of a user
                                                // cancel.
                                                cancelTransaction(pinpad);
                                                trxContext.useChip = true;
                                                return;
                                        }
                                        if (pdr.shouldSignForMag()) {
                                                trxContext.signatureRequired = true;
                                        }
                                }
                        }

                        log("Going to get ENC tags");
                        // The encrypted tag set is read using the pinpad's CPU serial. The same
                        // tag list is read again on the chip confirm path.
                        PinpadDataTranseiver.EncryptionInfo encData = pdr.getEncTagsDes(Config.ONLINE_REQUEST_TAGS_BASIC, devInfo.getCPUSerialNumber());
                        log("Going to get plain tags");
                        PinpadDataTranseiver.EncryptionInfo plainData = pdr.getPlainTags(Config.ONLINE_REQUEST_TAGS_PLAIN_BASIC, mTransaction);
                        log("Got plain tags");


                        PinpadDataTranseiver.EncryptionInfo pinData;

                        //Dont make pin request on refunds
                        if (isRefund == false) {
                                log("Going to get pin");
                                pinData = pdr.getPin();
                        } else {
                                log("Going to get ENCInfo");
                                pinData = pdr.getEncryptionInfo();

                        }

                        //beyond return point - cancelTransaction request will not have any impact on the transaction
                        beyondReturn = true;

                        log("Going to do SDK call PerformCardPurchase");
                        // Every piece of card data is sent in one call, together with the location
                        // and version passed down from doCardTransaction. The returned promise
                        // settles later through the callbacks below.
                        Promise purchasePromise = SoapSDKBase.PerformCardPurchase(mTransaction, encData.Data, encData.Info, pinData.Data, pinData.Info,
                                plainData.Data, device_type, "", lat, lng, version);
                        LoggerHelper.logWarn("TransProcessor", "initialising perform card purchase");



                        // The reply is turned into trxContext flags and codes. The worker reads
                        // these once the card finishes or the wait loop is cancelled.
                        purchasePromise.done(new DoneCallback<appCardPurchaseResponse>() {
                                public void onDone(appCardPurchaseResponse response) {
                                        try {
                                                LoggerHelper.logWarn("TransProcessor", "PerformCardPurchase on done call");
                                                SoapHelper.responseVal val = SoapHelper.parseResponse(response.responseCode);
                                                log("pre-eval soap call:" + response.responseCode + "desc:" + response.response.responseDesc + " code:" + response.response.responseCode + " auth code:" + response.response.authResponseCode + " auth desc:" + response.response.authResponseDesc);
                                                // The request fails if the outer response code does
                                                // not parse as SUCCESS or if no authorisation code
                                                // came back, even when the outer code succeeded.
                                                if (val != SoapHelper.responseVal.SUCCESS || response.response.authResponseCode == null) {
                                                        log("soap call not success code:" + response.responseCode + "desc:" + response.response.responseDesc + " code:" + response.response.responseCode + " msg:" + response.response.responseDesc);
                                                        log("soap not succ call:" + response.responseCode + "desc:" + response.response.responseDesc + " code:" + response.response.responseCode + " auth code:" + response.response.authResponseCode + " auth desc:" + response.response.authResponseDesc);
                                                        // The cancel ends the worker's wait. Because
                                                        // onlineAuthAttempted is set and
                                                        // onlineAuthSuccessful is false, the abort reason
                                                        // becomes EMV2_RESULT_REASON_ONLINE_PROC.
                                                        cancelTransaction(pinpad);
                                                        trxContext.onlineAuthSuccessful = false;
                                                        try {
                                                                trxContext.wsAuthCode = response.response.responseCode;
                                                                trxContext.wsAuthDesc = response.response.responseDesc;
                                                                trxContext.onlineAuthDesc = response.response.authResponseDesc;
                                                                trxContext.onlineAuthCode = response.response.authResponseCode;
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                                trxContext.wsAuthCode = "";
                                                                trxContext.wsAuthDesc = "";
                                                        }

                                                } else { //success
                                                        log("Soap response success");
                                                        // Stores the server's transaction type, id, status,
                                                        // authorisation number, card data and both script
                                                        // templates on the transaction. The confirm step and
                                                        // setReturnData use these later.
                                                        mTransaction.setTransactionValues(Transaction.Type.parseShortString(response.response.tranType).getIntVal(),
                                                                String.valueOf(response.response.tranId), response.response.tranStatus, response.response.authNr,
                                                                response.response.trxData, response.response.scriptTemplate1, response.response.scriptTemplate2);
                                                        // The authorisation counts as successful only if the
                                                        // server returned card data to send back. Without it
                                                        // the confirm step is skipped and the card's own
                                                        // result is reported.
                                                        trxContext.onlineAuthSuccessful = response.response.trxData != null;
                                                        log("soap call:" + response.responseCode + "desc:" + response.response.responseDesc + " code:" + response.response.responseCode + " auth code:" + response.response.authResponseCode + " auth desc:" + response.response.authResponseDesc);
                                                        trxContext.wsAuthCode = response.response.responseCode;
                                                        trxContext.wsAuthDesc = response.response.responseDesc;
                                                        trxContext.onlineAuthDesc = response.response.authResponseDesc;
                                                        trxContext.onlineAuthCode = response.response.authResponseCode;

                                                        log("going to do refund in onOnlineAuthorisationReq");
                                                        // For purchases the server data and scripts are sent
                                                        // back to the card that is waiting online. A refund
                                                        // has already finished on the card when this runs,
                                                        // so nothing is sent.
                                                        if (isRefund == false) {
                                                                List<BerTlv> prepList = pdr.setReturnData(mTransaction.trxData, mTransaction.scriptTemplate1, mTransaction.scriptTemplate2);
                                                                log("Set online result");
                                                                log("  @Tag: ", prepList);
                                                        }

                                                        // authResponseCode was checked to be non-null above,
                                                        // so the comparison has a value here. Only the
                                                        // refund path reads refundApproved; a code such as
                                                        // "05" leaves it false, so the refund is reported as
                                                        // declined.
                                                        if ("00".contentEquals(trxContext.onlineAuthCode)) {
                                                                log("setting refundApproved true");
                                                                trxContext.refundApproved = true;
                                                        }
                                                }
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                cancelTransaction(pinpad);
                                                trxContext.onlineAuthSuccessful = false;
                                        }

                                }

                        }).fail(new FailCallback<Object>() {
                                @Override
                                public void onFail(Object o) {
                                        log("PerformCardPurchase onfail call");
                                        cancelTransaction(pinpad);
                                        trxContext.onlineAuthSuccessful = false;
                                        trxContext.onlineConnectionIssue = true;
                                }
                        });

                        // Set after the callbacks are registered. The worker uses it with
                        // onlineAuthSuccessful to choose between the abort reasons and to decide
                        // whether to confirm.
                        trxContext.onlineAuthAttempted = true;
                        log("waiting until call completes..");
                        // Blocks the calling thread, which is the pinpad callback or the worker,
                        // until the purchase call settles. This way the card data and trxContext
                        // are in place before the card or the worker continues.
                        purchasePromise.waitSafely();
                        log("finished waiting");

                } catch (Exception e) {
                        log("cancelling transaction 2");
                        e.printStackTrace();
                        cancelTransaction(pinpad);
                }


        }

        /**
         * A task that runs with the pinpad and may throw IOException. runAsync runs it on a
         * background thread.
         */
        public interface PinpadRunnable {
                public void run(final Pinpad pin) throws IOException;
        }


        /**
         * Starts a card transaction and returns its promise at once, before the worker has done
         * anything. The deferred carries TransProgressReturn progress updates through notify, ends
         * with a TransAcceptReturn on resolve, or carries an exception on reject. The latitude,
         * longitude and version are passed on to the purchase request.
         */
        public Promise doCardTransaction(Transaction transaction, final DeviceInfo devInfo, final String lat, final String lng, final String version, boolean backlight) {
                // The deferred is given 90000 and a label; it is the single channel to the caller
                // for progress, result and error.
                final TimedNDeferred deffDoCardTransaction = new TimedNDeferred(90000L, "Card Transaction");

                // A new context makes sure flags such as trxCancel, authRunOnce or refundApproved
                // from an earlier transaction do not affect this one.
                trxContext = new trx_context();

                this.devInfo = devInfo;

                beyondReturn = false;

                if (backlight) {
                        this.backlight = true;
                }

                mTransaction = transaction;

                log("*** Start transaction ***");

                try {

                        // The worker body. It runs the card from initialisation to
                        // de-initialisation and settles the deferred on each path it takes.
                        final PinpadRunnable runnable = new PinpadRunnable() {
                                public void run(final Pinpad pinpad) throws IOException {

                                        // Filled by onTransactionFinish. A size above zero is the
                                        // signal the wait loop uses to tell that the card has
                                        // finished.
                                        final ByteArrayOutputStream transactionBuffer = new ByteArrayOutputStream();

                                        // Initialize the engine.
                                        log("Initialize Payment Engine");
                                        // The engine is initialised and the keyboard locked before
                                        // the listener is registered and the transaction started.
                                        pinpad.emv2Initialize();
                                        log("Lock keyboard");
                                        pinpad.uiKeyboardControl(true);

                                        if (backlight) {
                                                // LED 0 is set to the ON bytes here, and runAsync
                                                // sets it to the OFF bytes after the worker returns
                                                // normally.
                                                pinpad.sysLEDControl(0, ON);
                                        }

                                        // The listener's callbacks come from the pinpad while the
                                        // worker is waiting on mSyncRoot. They talk to the worker
                                        // through transactionBuffer, trxContext and the monitor.
                                        pinpad.setEmv2Listener(new Pinpad.Emv2Listener() {
                                                @Override
                                                public void onUpdateUserInterface(int id, int infoArg, int messageArg) {
                                                        log("Update user interface. id:" + id);
                                                        TransProgressReturn.ProgressMessageType msgResp;
                                                        // Maps pinpad screen ids to progress messages for
                                                        // the caller. For example, ids 3, 22, 26 and 30 all
                                                        // become PROCESSING, and 30 also shows please wait
                                                        // on the pinpad. Id 32 also records seePhoneShown.
                                                        // Ids with no case are logged and reported as NA.
                                                        switch (id) {
                                                                case 20:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_IDLE;
                                                                        break;
                                                                case 16:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_REMOVE_CARD;
                                                                        break;
                                                                case 24:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_TRY_OTHER_INTERFACE;
                                                                        break;
                                                                case 28:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_TRY_OTHER_CARD;
                                                                        break;
                                                                case 29:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_INSERT_CARD;
                                                                        break;
                                                                case 3:
                                                                case 22:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_PROCESSING;
                                                                        break;
                                                                case 32:
                                                                        trxContext.seePhoneShown = true;
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_SEE_PHONE;
                                                                        break;
                                                                case 0:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_NOT_WORKING;
                                                                        break;
                                                                case 7:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_DECLINED;
                                                                        break;
                                                                case 15:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_ERROR_PROCESSING;
                                                                        break;
                                                                case 27:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_ONLINE_AUTHORISATION;
                                                                        break;
                                                                case 25:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_CARD_COLLISION;
                                                                        break;
                                                                case 21:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_PRESENT_CARD;
                                                                        break;
                                                                case 23:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_CARD_READ_OK_REMOVE;
                                                                        break;
                                                                case 26:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_PROCESSING;
                                                                        break;
                                                                case 30:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_PROCESSING;
                                                                        try {
                                                                                PinpadManager.showPleaseWait(pinpad);
                                                                        } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                        }

                                                                        break;
                                                                case 33:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_PRESENT_CARD_AGAIN;
                                                                        break;
                                                                case 9:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_PLEASE_ENTER_PIN;
                                                                        break;
                                                                case 32769:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_MAKE_SELECTION;
                                                                        break;
                                                                case 255:
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_NA;
                                                                        break;

                                                                default:
                                                                        log("progress message id:" + id);
                                                                        msgResp = TransProgressReturn.ProgressMessageType.EMV2_MESSAGE_NA;
                                                        }

                                                        // Each screen update reaches the caller as a
                                                        // progress notification on the same deferred that
                                                        // later carries the result.
                                                        deffDoCardTransaction.notify(new TransProgressReturn(msgResp));
                                                }

                                                @Override
                                                public void onTransactionFinish(byte[] arg) {
                                                        log("Finish transaction");
                                                        synchronized (mSyncRoot) {
                                                                log("  @Tag: ", BerTlv.createList(arg));

                                                                try {
                                                                        transactionBuffer.write(arg);
                                                                } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                }

                                                                mSyncRoot.notify();
                                                        }
                                                }

                                                @Override
                                                public void onOnlineAuthorisationRequest(byte[] arg) {
                                                        // The listener always starts the purchase flow with
                                                        // refund false; refunds reach the same method later
                                                        // from the worker.
                                                        onOnlineAuthorisationReq(arg, pinpad, false, lat, lng, version);
                                                }

                                                @Override
                                                public void onDCCRequest(final byte[] arg) {
                                                        Log.i("rjc", "in onDCCRequest");

                                                }

                                                @Override
                                                public void onApplicationSelection(final byte[] arg) {
                                                        Log.i("rjc", "in onApplicationSelection");
                                                }
                                        });

                                        //Airtime purchases are started on the pinpad as card transactions
                                        String tmpTtype = mTransaction.getTranType();

                                        // When the type is airtime, tmpTtype becomes the card type
                                        // value for the pinpad, while mTransaction keeps its
                                        // airtime type. The reports also use tmpTtype.
                                        if (mTransaction.getTranType().equals(Transaction.Type.TYPE_AIRTIME.getVal())) {
                                                tmpTtype = Transaction.Type.TYPE_CARD.getVal();
                                        }


                                        // Prompt entries in tag form. They are packed into one
                                        // byte array and sent inside tag 0xE6 of the start
                                        // parameters.
                                        List<BerTlv> promptList = new ArrayList<BerTlv>();
                                        promptList.add(new BerTlv(0xC1, "01"));

                                        promptList.add(new BerTlv(0xC0, "800300456E7465722050494E203A0A0A414D4F554E543A4000"));
                                        promptList.add(new BerTlv(0xC0, "001500414D4F554E543A400A50726573656E742063617264202100"));


                                        // Start parameters: the transaction type in 0x9C, the
                                        // amount, the currency, tag 0xC4 and the prompts, all
                                        // packed into one byte array.
                                        List<BerTlv> paramList = new ArrayList<BerTlv>();
                                        paramList.add(new BerTlv(0x009C, tmpTtype));

                                        paramList.add(new BerTlv(0x9F02, mTransaction.getAmountStringFormatted())); // Amount

                                        paramList.add(new BerTlv(0x5f2a, mTransaction.currencyType)); // Currency

                                        paramList.add(new BerTlv(0x00C4, "060407"));

                                        // The prompt list is packed to bytes, turned into a hex
                                        // string and stored as the value of tag 0xE6, so it is
                                        // nested inside the parameter list.
                                        paramList.add(new BerTlv(0x00E6, TransactionHelper.convertToHex(BerTlv.listToByteArray(promptList)))); // Prompts

                                        byte[] params = BerTlv.listToByteArray(paramList);


                                        log("starting transaction");

                                        try {
                                                // If the start fails, the deferred is rejected here
                                                // and the exception is rethrown, and the runAsync
                                                // wrapper then de-initialises the engine.
                                                pinpad.emv2StartTransaction(7, 0, params, LONG_TIMEOUT / 1000);
                                        } catch (Exception ex) {
                                                deffDoCardTransaction.reject(ex);
                                                ex.printStackTrace();
                                                throw ex;
                                        }

                                        // Wait for transaction to finish.
                                        synchronized (mSyncRoot) {
                                                while (transactionBuffer.size() == 0 && !trxContext.trxCancel) {
                                                        if (!pinpad.isActive()) {
                                                                // The deferred is rejected before the throw so the
                                                                // caller gets the connection error. The throw then
                                                                // ends the worker without going through the result
                                                                // paths.
                                                                deffDoCardTransaction.reject(new IOException("Connection closed"));
                                                                throw new IOException("Connection closed");
                                                        }

                                                        try {
                                                                mSyncRoot.wait(1000);
                                                        } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                        }
                                                }
                                        }

                                        // Waits 2000 milliseconds after a see-phone screen before
                                        // any result screen or further work.
                                        if (trxContext.seePhoneShown) {
                                                SystemClock.sleep(2000);
                                        }


                                        // if we are a refund and online authorisation does not happen
                                        // need to process the auth here
                                        if (mTransaction.isRefund() && transactionBuffer.size() > 0) {
                                                int interfaceUsed = BerTlv.find(transactionBuffer.toByteArray(), 0xC3).getValueInt();
                                                if (interfaceUsed != 0x04) {
                                                        onOnlineAuthorisationReq(transactionBuffer.toByteArray(), pinpad, true, lat, lng, version);
                                                }
                                        }

                                        // This branch covers user cancels, use-chip aborts and
                                        // failed online authorisations. It cancels on the pinpad,
                                        // resolves the deferred with ABORTED, reports it if
                                        // enabled, de-initialises the engine and returns.
                                        if (trxContext.trxCancel == true) {
                                                log("Transaction was cancelled or was unable to go online");
                                                try {
                                                        pinpad.emv2CancelTransaction();
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                }
                                                TransAcceptReturn.ProgressResultReason extendedReason;

                                                Boolean lowerLevelCancelled = false;


                                                //online authorization was attempted - but it didnt complete successfully
                                                if (trxContext.onlineAuthAttempted == true && trxContext.onlineAuthSuccessful == false) {

                                                        if (trxContext.onlineConnectionIssue) {
                                                                extendedReason = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_NETWORK_ISSUES;
                                                        } else {
                                                                extendedReason = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_ONLINE_PROC;
                                                        }
                                                } else {
                                                        if (trxContext.useChip) {
                                                                extendedReason = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_INCORRECT_INTERFACE_USE_CHIP;

                                                        } else {
                                                                extendedReason = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_USER_CANCEL;
                                                        }
                                                }

                                                TransAcceptReturn.ProgressResultType messageCode = TransAcceptReturn.ProgressResultType.EMV2_RESULT_ABORTED;
                                                // The abort is returned as a resolved result, not a
                                                // rejection, and carries whatever authorisation and
                                                // web service codes were stored.
                                                deffDoCardTransaction.resolve(new TransAcceptReturn(
                                                        messageCode,
                                                        extendedReason,
                                                        lowerLevelCancelled,
                                                        mTransaction,
                                                        trxContext.onlineAuthCode,
                                                        trxContext.onlineAuthDesc,
                                                        trxContext.wsAuthDesc,
                                                        trxContext.wsAuthCode
                                                ));

                                                // The report carries the result, reason, pinpad
                                                // transaction type, amount, currency, device serial,
                                                // application name and version, and the finish data
                                                // in hex. Any failure while reporting is only
                                                // printed.
                                                if (errorReportingEnable) {
                                                        try {
                                                                //report decline cancel
                                                                HashMap<String, String> reportParams = new HashMap<String, String>();
                                                                reportParams.put("result", messageCode.toString());
                                                                reportParams.put("reason", extendedReason.toString());
                                                                reportParams.put("tran_type", tmpTtype);
                                                                reportParams.put("amount", mTransaction.getAmountStringFormatted());
                                                                reportParams.put("curr_code", mTransaction.currencyType);
                                                                reportParams.put("dev_serial", devInfo.getDeviceSerialNumber());
                                                                reportParams.put("dev_application", devInfo.getApplicationName() + devInfo.getApplicationVersion());
                                                                reportParams.put("trans_data", TransactionHelper.convertToHex(transactionBuffer.toByteArray()));


                                                                ErrorReporter.getInstance(EmergeSDK.getApplicationContext()).report("DeclineCancel", reportParams);

                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                        }
                                                }

                                                log("De-initialise Payment Engine");
                                                // The engine is de-initialised before returning, so
                                                // the confirm and result code below do not run for
                                                // an aborted transaction.
                                                pinpad.emv2Deinitialise();

                                                return;
                                        }

                                        byte[] transactionData = transactionBuffer.toByteArray();

                                        // pdr now reads the finish data, so the result id, reason
                                        // id and interface come from what the card finally
                                        // reported.
                                        pdr = new PinpadDataTranseiver(pinpad, transactionData);

                                        //has transaction started online auth / or been performed offline
                                        int tvr = BerTlv.find(transactionData, 193).getValueInt();

                                        log("Current State:\nResultId:" + pdr.getResultMessageId().toString() + "\nReasonId:" + pdr.getResultReasonId().toString() +
                                                "\nAuth Attempted:" + trxContext.onlineAuthAttempted + "\nAuth Successful:" + trxContext.onlineAuthSuccessful
                                        );

                                        // A declined purchase shows a declined screen. On a
                                        // contact card the screen also asks for the card to be
                                        // removed.
                                        if (pdr.getResultMessageId() == TransAcceptReturn.ProgressResultType.EMV2_RESULT_DECLINED && mTransaction.isRefund() == false) {
                                                if (pdr.isContact() == true) {
                                                        PinpadManager.showDeclinedAndRemove(pinpad);

                                                } else {
                                                        PinpadManager.showDeclined(pinpad);
                                                }
                                        }

                                        //we are doing an attempted confirm
                                        //we are doing a refund & an attempted confirm
                                        if (((tvr == 0x00000800 || tvr == 0x00000400) || mTransaction.isRefund()) && trxContext.onlineAuthAttempted == true && trxContext.onlineAuthSuccessful == true) {
                                                log("Attempting Online Confirm WS call...");
                                                try {
                                                        PinpadDataTranseiver.EncryptionInfo encConfirmData;
                                                        PinpadDataTranseiver.EncryptionInfo encConfirmDataAir;

                                                        //refunds and MSR / interface 0x02 cards send the encryption info only
                                                        int interfaceUsed = BerTlv.find(transactionData, 0xC3).getValueInt(); //0x04 is always MSR
                                                        // Magnetic stripe, interface 0x02 and refunds send
                                                        // the encryption info in both confirm fields. Chip
                                                        // transactions send the encrypted and plain tag
                                                        // sets. The payment type is set on the parameter
                                                        // object, which is the same object stored in
                                                        // mTransaction at the start.
                                                        if (interfaceUsed == 0x04 || interfaceUsed == 0x02 || mTransaction.isRefund()) {
                                                                encConfirmData = pdr.getEncryptionInfo();
                                                                encConfirmDataAir = pdr.getEncryptionInfo();
                                                                transaction.paymentType = Transaction.PaymentType.MAGSTRIPE;
                                                        } else { //performed CHIP
                                                                encConfirmData = pdr.getEncTagsDes(Config.ONLINE_REQUEST_TAGS_BASIC, devInfo.getCPUSerialNumber());
                                                                encConfirmDataAir = pdr.getPlainTags(Config.ONLINE_REQUEST_TAGS_PLAIN_BASIC, mTransaction);
                                                                transaction.paymentType = Transaction.PaymentType.CHIPANDPIN;
                                                        }


                                                        // Sends the confirm request. Its callbacks set the
                                                        // transaction result and onlineConfirmSuccessful,
                                                        // which decide the result built after the wait.
                                                        Promise confirmPromise = SoapSDKBase.ConfirmCardPurchase(mTransaction,
                                                                encConfirmData.Data, encConfirmData.Info, encConfirmDataAir.Data);

                                                        LoggerHelper.logWarn("TransProcessor: ConFirmCardPurchase", "beginning");

                                                        confirmPromise.done(new DoneCallback<appCardPurchaseConfirmResponse>() {
                                                                @Override
                                                                public void onDone(appCardPurchaseConfirmResponse result) {
                                                                        LoggerHelper.logWarn("TransProcessor: ConFirmCardPurchase", "onDone");
                                                                        SoapHelper.responseVal outerResponse = SoapHelper.parseResponse(result.responseCode);
                                                                        trxContext.onlineConfirmAttempted = true;
                                                                        // The confirm is treated as failed if the outer or
                                                                        // inner code is not SUCCESS. An authorisation code
                                                                        // of "00" still marks it successful. Example: outer
                                                                        // code success, inner code failure and auth code
                                                                        // "00" give transResult DECLINED, but the success
                                                                        // result below is still built.
                                                                        if (outerResponse != SoapHelper.responseVal.SUCCESS || SoapHelper.parseResponse(result.response.responseCode) != SoapHelper.responseVal.SUCCESS) {
                                                                                log("resp type:" + outerResponse + "  resp code:" + SoapHelper.parseResponse(result.response.responseCode));
                                                                                log("soap call not success code:" + result.responseCode + "desc:" + result.response.responseDesc + " code:" + result.response.responseCode + " msg:" + result.response.responseDesc);
                                                                                mTransaction.transResult = Transaction.Type.transactionResultType.DECLINED;
                                                                                trxContext.onlineConfirmSuccessful = false;
                                                                                if (result.response.authResponseCode != null && "00".contentEquals(result.response.authResponseCode)) {
                                                                                        trxContext.onlineConfirmSuccessful = true;
                                                                                }
                                                                                trxContext.onlineConfDesc = result.response.authResponseDesc;
                                                                                trxContext.onlineConfCode = result.response.authResponseCode;
                                                                        } else {
                                                                                log("trans approve");
                                                                                mTransaction.transResult = Transaction.Type.transactionResultType.APPROVED;
                                                                                trxContext.onlineConfirmSuccessful = true;
                                                                                // The recharge PIN from the confirm reply is copied
                                                                                // onto the transaction, so airtime purchases return
                                                                                // it to the caller.
                                                                                trxContext.airtimePin = result.response.rechargePin;
                                                                                mTransaction.airtimePin = trxContext.airtimePin;
                                                                                log("soap call:" + result.responseCode + "desc:" + result.response.responseDesc + " code:" + result.response.responseCode + " auth code:" + result.response.authResponseCode + " auth desc:" + result.response.authResponseDesc);
                                                                        }


                                                                }
                                                        }).fail(new FailCallback<Object>() {
                                                                @Override
                                                                public void onFail(Object result) {
                                                                        log("confirmCardPurchase failed");
                                                                        mTransaction.transResult = Transaction.Type.transactionResultType.FAILED;

                                                                        Exception e = new Exception("Issue doing confirmCardPurchase");
                                                                        deffDoCardTransaction.reject(e);
                                                                }
                                                        });

                                                        log("waiting for confirm to complete");
                                                        // Blocks the worker until the confirm settles, so
                                                        // the flag checked next holds the reply's outcome.
                                                        confirmPromise.waitSafely();
                                                        log("finished waiting");

                                                        // On a successful confirm, a refund is reported as
                                                        // REFUND or DECLINED based on refundApproved from
                                                        // the authorisation. A purchase is reported with the
                                                        // card's own result id.
                                                        if (trxContext.onlineConfirmSuccessful == true) {
                                                                log("confirm successful");

                                                                TransAcceptReturn.ProgressResultType resp;

                                                                if (mTransaction.isRefund()) {
                                                                        log("is refund");
                                                                        if (trxContext.refundApproved) {
                                                                                log("is refundApproved");
                                                                                resp = TransAcceptReturn.ProgressResultType.EMV2_RESULT_REFUND;
                                                                        } else {
                                                                                resp = TransAcceptReturn.ProgressResultType.EMV2_RESULT_DECLINED;
                                                                        }
                                                                } else {
                                                                        resp = pdr.getResultMessageId();
                                                                }

                                                                // This result carries signatureRequired, so the
                                                                // caller learns whether the cardholder must sign.
                                                                TransAcceptReturn sdkResult = new TransAcceptReturn(
                                                                        resp,
                                                                        mTransaction,
                                                                        trxContext.onlineAuthCode,
                                                                        trxContext.onlineAuthDesc,
                                                                        trxContext.signatureRequired);
                                                                deffDoCardTransaction.resolve(sdkResult);


                                                                // Success screens depend on the card's result id and
                                                                // on whether the card was contact. Refunds then show
                                                                // their own processed or error screen.
                                                                if (pdr.getResultMessageId() == TransAcceptReturn.ProgressResultType.EMV2_RESULT_APPROVED) {
                                                                        if (pdr.isContact() == true) {
                                                                                PinpadManager.showSuccessfulAndRemove(pinpad);
                                                                        } else {
                                                                                PinpadManager.showSuccessful(pinpad);
                                                                        }

                                                                }

                                                                if (mTransaction.isRefund() == true) {
                                                                        if (trxContext.refundApproved) {
                                                                                PinpadManager.showRefundProc(pinpad);
                                                                        } else {
                                                                                PinpadManager.showProcError(pinpad);
                                                                        }

                                                                }

                                                        } else { //there wasn't a successful confirm
                                                                // Without a successful confirm, the caller gets
                                                                // UNKNOWN with reason NA, the lower-level cancel
                                                                // flag set and empty authorisation code and
                                                                // description. The pinpad shows a processing error.
                                                                TransAcceptReturn.ProgressResultType respType = TransAcceptReturn.ProgressResultType.EMV2_RESULT_UNKNOWN;
                                                                TransAcceptReturn.ProgressResultReason respReason = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_NA;
                                                                Boolean cancelledAtLowerLevel = true;
                                                                TransAcceptReturn sdkConfirmNegativeResult = new TransAcceptReturn(respType, respReason, cancelledAtLowerLevel, mTransaction, "", "");
                                                                deffDoCardTransaction.resolve(sdkConfirmNegativeResult);
                                                                PinpadManager.showProcError(pinpad);
                                                        }
                                                } catch (Exception ex) {
                                                        deffDoCardTransaction.reject(ex);
                                                }

                                        } else {
                                                // No confirm was needed or the authorisation was not
                                                // successful. The card's own result and reason are
                                                // returned with the lower-level cancel flag false,
                                                // together with the stored authorisation and web
                                                // service codes.
                                                deffDoCardTransaction.resolve(new TransAcceptReturn(pdr.getResultMessageId(), pdr.getResultReasonId(), false, mTransaction, trxContext.onlineAuthCode, trxContext.onlineAuthDesc, trxContext.wsAuthDesc, trxContext.wsAuthCode));
                                                if (errorReportingEnable) {
                                                        try {
                                                                //report decline
                                                                HashMap<String, String> reportParams = new HashMap<String, String>();
                                                                reportParams.put("result", pdr.getResultMessageId().toString());
                                                                reportParams.put("reason", pdr.getResultReasonId().toString());
                                                                reportParams.put("tran_type", tmpTtype);
                                                                reportParams.put("amount", mTransaction.getAmountStringFormatted());
                                                                reportParams.put("curr_code", mTransaction.currencyType);
                                                                reportParams.put("dev_serial", devInfo.getDeviceSerialNumber());
                                                                reportParams.put("dev_application", devInfo.getApplicationName() + devInfo.getApplicationVersion());
                                                                // This report adds the web service code and
                                                                // description joined as "code : desc" to the fields
                                                                // sent in the abort report.
                                                                reportParams.put("auth_desc", trxContext.wsAuthCode + " : " + trxContext.wsAuthDesc);
                                                                reportParams.put("trans_data", TransactionHelper.convertToHex(transactionBuffer.toByteArray()));

                                                                ErrorReporter.getInstance(EmergeSDK.getApplicationContext()).report("Decline", reportParams);
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                        }
                                                }

                                        }

                                        log("De-initialise Payment Engine");
                                        // Every path that reaches here de-initialises the engine.
                                        // The abort path returned earlier after doing its own.
                                        pinpad.emv2Deinitialise();

                                }
                        };

                        // The wrapper rejects the deferred and de-initialises the engine on any
                        // exception, then rethrows. runAsync then prints it and skips resetting
                        // the screen and LED.
                        runAsync(new PinpadRunnable() {
                                public void run(final Pinpad pinpad) throws IOException {
                                        try {
                                                runnable.run(pinpad);
                                        } catch (Exception ex) {
                                                deffDoCardTransaction.reject(ex);
                                                try {
                                                        pinpad.emv2Deinitialise();
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                }
                                                throw ex;
                                        }
                                }
                        }, asyncProcessType.TRANS_START);


                } catch (Exception e) {
                        deffDoCardTransaction.reject(e);
                }

                // The caller gets the promise right away; progress and the result come later from
                // the worker thread.
                return deffDoCardTransaction.promise();
        }

        /**
         * Starts a new thread for each call. The thread takes the pinpad from PinpadManager, runs
         * the task, and after a normal return resets the pinpad screen and turns LED 0 off.
         * Exceptions are printed and end the thread.
         */
        private void runAsync(final PinpadRunnable runnable, asyncProcessType type) throws Exception {
                Thread t = new Thread(new Runnable() {
                        public void run() {
                                Pinpad pinpad = PinpadManager.pinpad();
                                try {
                                        runnable.run(pinpad);
                                        PinpadManager.initScreen(pinpad);
                                        pinpad.sysLEDControl(0, OFF);
                                }
                                catch (PinpadException ex) {
                                        ex.printStackTrace();
                                        StringWriter out = new StringWriter();
                                        ex.printStackTrace(new PrintWriter(out));
                                        out.toString();
                                } catch (IOException ex) {
                                        ex.printStackTrace();
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                });

                t.start();
        }

        /**
         * Logs at error level with the class's simple name as the tag.
         */
        private void fail(String message) {
                LoggerHelper.logError(getClass().getSimpleName(), message);
        }

        /**
         * Logs at warning level with the class's simple name as the tag.
         */
        private void warn(String message) {
                LoggerHelper.logWarn(getClass().getSimpleName(), message);
        }

        /**
         * Short form of the logger; every debug line in this class goes through here.
         */
        private void log(String message) {
                log(message, false);
        }

        /**
         * Writes at debug level with the class's simple name as the tag; the message is logged as
         * given.
         */
        private void log(String message, boolean indent) {
                LoggerHelper.logDebug(getClass().getSimpleName(), message);
        }

        /**
         * Logs a TLV list one entry per line. A constructed tag is printed with "(CONSTRUCTED)"
         * and its value is parsed as a child list, printed with two more spaces of indent. If that
         * parse fails, the raw hex is printed after the tag. Primitive tags print as lowercase hex
         * tag and value, for example "9f02, " followed by the amount hex.
         */
        private void log(String indent, List<BerTlv> tlvs) {
                for (BerTlv tlv : tlvs) {
                        Tag t = tlv.getTag();

                        if (t.isConstructed()) {
                                String tagText = Integer.toHexString(t.toIntValue()) + " (CONSTRUCTED)";
                                try {
                                        List<BerTlv> child = BerTlv.createList(tlv.getValue());
                                        log(indent + tagText, false);
                                        log("  " + indent, child);
                                } catch (Exception e) {
                                        log(indent + tagText + tlv.getValueHexString(), false);
                                }
                        } else {
                                String tagText = Integer.toHexString(t.toIntValue()) + ", " + tlv.getValueHexString();
                                log(indent + tagText, false);
                        }
                }
        }

        /**
         * LED colour bytes passed to sysLEDControl: three zero bytes switch LED 0 off, and three
         * 0xFF bytes below switch it on.
         */
        final byte[] OFF = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00};
        final byte[] ON = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

        /**
         * Kind of work handed to runAsync; the transaction start passes TRANS_START.
         */
        public static enum asyncProcessType {
                TRANS_INIT, TRANS_START
        }

        public static enum onlineAuthStateType {
                OK, FAILED
        }

        /**
         * Per-transaction state shared by the pinpad callbacks, the SOAP callbacks and the worker
         * thread. The worker reads it after waits to choose the outcome.
         */
        class trx_context {
                /**
                 * Authorisation code and description from the purchase reply. A code of "00" marks
                 * a refund as approved.
                 */
                String onlineAuthCode;
                String onlineAuthDesc;
                /**
                 * Response code and description of the web service reply itself, as opposed to the
                 * card authorisation inside it.
                 */
                String wsAuthCode;
                String wsAuthDesc;
                /**
                 * Authorisation code and description from a confirm reply that was not a success.
                 */
                String onlineConfCode;
                String onlineConfDesc;
                /**
                 * Recharge PIN from a successful confirm; it is also copied onto the transaction.
                 */
                String airtimePin;

                /**
                 * Set when the purchase call fails outright; it selects the network-issues abort
                 * reason.
                 */
                boolean onlineConnectionIssue = false;
                /**
                 * Attempted and successful together decide whether the abort is an online failure
                 * and whether a confirm is made.
                 */
                boolean onlineAuthAttempted = false;
                boolean onlineAuthSuccessful = false;
                boolean onlineAuthApproved = false;
                /**
                 * Set when a confirm reply arrives, whatever its outcome.
                 */
                boolean onlineConfirmAttempted = false;
                /**
                 * Decides whether the worker builds an approved or refund result or the UNKNOWN
                 * result after the confirm wait.
                 */
                boolean onlineConfirmSuccessful = false;
                boolean onlineConfirmApproved = false;
                /**
                 * Decided from card data for purchases, forced on for refunds and for magnetic
                 * stripe cards that need a signature, and returned to the caller with a confirmed
                 * result.
                 */
                boolean signatureRequired = false;
                /**
                 * Ends the worker's wait loop and sends it down the abort branch.
                 */
                boolean trxCancel = false;
                /**
                 * Set when a magnetic stripe read should have used the chip; it selects the
                 * use-chip abort reason.
                 */
                boolean useChip = false;
                /**
                 * Set by the see-phone screen id; it makes the worker pause 2000 milliseconds
                 * after the card finishes.
                 */
                boolean seePhoneShown = false;
                /**
                 * Checked and set at the top of onOnlineAuthorisationReq.
                 */
                boolean authRunOnce = false; //if we try and do two authorize's on the card
                /**
                 * Set when the purchase reply carries authorisation code "00"; a confirmed refund
                 * is reported as REFUND only when this is true.
                 */
                boolean refundApproved = false;
        }


}
