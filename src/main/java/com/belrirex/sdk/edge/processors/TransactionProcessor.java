/*
 * Drives one card payment through a card-reader accessory and a payment web service, and reports
 * progress and the outcome through a single jdeferred Deferred. Each reader step packs a command,
 * records its ID in currentCommand and sends it; onPacketSuccess passes the matching reply to a
 * handler, which sends the next command, asks the app for input through a progress notice, or
 * settles the deferred. Chip cards go through wait-for-card, EMV start, risk management with PIN,
 * action analysis, the server purchase, optional script storage, completion and server
 * confirmation. Swiped cards go through wait-for-card, the MSR command, the server purchase, MSR
 * completion and confirmation. App answers return through setData and final approval through
 * TransactionSuccessful, while chip outcomes wait in theResponse until card removal finishes.
 */
package com.belrirex.sdk.edge.processors;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.FensaLio.WebServices.AppWS.appAirtimePurchaseConfirmResponse;
import com.FensaLio.WebServices.AppWS.appAirtimePurchaseResponse;
import com.FensaLio.WebServices.AppWS.appCardPurchaseConfirmResponse;
import com.FensaLio.WebServices.AppWS.appCardPurchaseResponse;
import com.belrirex.api.AAdapterMessage;
import com.belrirex.api.EmvScriptData;
import com.belrirex.api.eMergeApiRequest;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceManager;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceProcessor;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.entry.Device.DeviceResponse;
import com.belrirex.sdk.entry.Edge;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.event_handler.DriverAuthEvent;
import com.belrirex.sdk.helper.ErrorHelper;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.helper.SoapHelper.responseVal;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.helper.UserHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import static com.belrirex.sdk.helper.SoapHelper.parseResponse;
import static com.belrirex.sdk.helper.TransactionHelper.convertToHex;

public class TransactionProcessor extends EMAudioInterfaceProcessor{

    /**
     * Prefix added to every log line from this processor.
     */
    private final static String CONTEXT_NAME = "[TransactionProcessor]";

    /**
     * Final outcome held for chip-card transactions while the card-removal command runs;
     * handleFinalResponse later settles transDeferred from it. It stays null until
     * rejectTransaction or resolveTransaction stores a TransactionResponse.
     */
    private TransactionResponse theResponse;
    /**
     * Single channel to the caller: every progress notice goes out through notify, and the result
     * through resolve or reject. The constructor creates it, and doWaitForCard(TimedDeferred) can
     * replace it before the first command is sent.
     */
    private Deferred transDeferred;
    private EMAudioInterfaceManager interfaceManager;
    private Transaction mTransaction;

    /**
     * Base64 form of the signature bytes delivered to setData. Both server purchase calls send it,
     * and it stays null when no signature was captured.
     */
    String encodedSignatureImage;
    /**
     * Swiped-card data block held between a "Signature Required" MSR reply and the signature
     * arriving in setData. It is then hex-encoded for performCardPurchase and cleared.
     */
    byte[] tempEncryptedData;
    /**
     * Counts status-13 (mag stripe) replies that were answered with a re-prompt; once it reaches 3
     * the next such reply fails the transaction. Nothing in this class resets it.
     */
    public int cardCounter;
    /**
     * cardReadError lets the chip-read-error fallback to swipe-only happen once. pointOfNoReturn
     * turns true when the purchase request is sent to the server, and each new wait-for-card
     * clears it.
     */
    public boolean cardReadError, pointOfNoReturn = false;
    /**
     * Number of consecutive retransmit timeouts. Every packet that reaches onPacketSuccess resets
     * it to zero.
     */
    private int failCount=0;
    /**
     * Holds the timer that settles the deferred after a card-removal request when no removal reply
     * has come in.
     */
    Handler delayhandler;

    /**
     * ID of the last command sent. Replies carrying any other Command ID are logged and dropped,
     * so a late answer to an earlier command cannot move the flow forward.
     */
    private String currentCommand;
    /**
     * Location and app version, passed unchanged to the card purchase web call.
     */
    String lat,lon,appVersion;

    /**
     * The reader session belongs to the manager; this object only sends packets and gets callbacks
     * from it. The DeferredObject made here is used unless doWaitForCard(TimedDeferred) swaps in
     * the caller's own.
     */
    public TransactionProcessor(EMAudioInterfaceManager manager, Transaction trax, String lat, String lon, String appVersion) {
        super(manager);
        interfaceManager = manager;
        transDeferred = new DeferredObject();
        mTransaction = trax;
        pointOfNoReturn = false;
        this.lat = lat;
        this.lon = lon;
        this.appVersion = appVersion;
    }

    /**
     * Retries by opening a fresh session with an empty Bundle. An exception from the reopen is
     * swallowed, so transDeferred is left untouched by this callback.
     */
    @Override
    public void onSessionOpenTimeout() {
        LoggerHelper.logInfo(CONTEXT_NAME, "Adapter Comms connection open timeout.");
        try {
            interfaceManager.openSession(new Bundle());
        } catch (Exception e) {
        }
    }

    /**
     * Same reopen as onSessionOpenTimeout, this time for a timeout on a connection that was
     * already open.
     */
    @Override
    public void onConnectionTimeout() {
        LoggerHelper.logInfo(CONTEXT_NAME, "Adapter Comms connection timeout.");
        try {
            interfaceManager.openSession(new Bundle());
        } catch (Exception e) {
        }
    }

    /**
     * Fails the transaction with the session-closed error unless the deferred is already resolved,
     * so a close after success keeps the successful result.
     */
    @Override
    public void onSessionClosed() {
        LoggerHelper.logInfo(CONTEXT_NAME, "Adapter Comms Session closed.");
        if (!transDeferred.isResolved()){
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse("FAILED", ErrorHelper.err_conn_session_closed, false);
            transDeferred.reject(status);
        }
    }

    /**
     * Lets the base class react to the loss first. Unlike onSessionClosed, it rejects without
     * checking the deferred's state.
     */
    @Override
    public void onConnectionLost() {
        LoggerHelper.logInfo(CONTEXT_NAME, "Adapter Comms connection lost.");
        super.onConnectionLost();
        TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
        status.setResponse("FAILED", ErrorHelper.err_conn_session_closed, false);
        transDeferred.reject(status);
    }

    /**
     * Treats the packet as a byte array. failCount is reset first, since any arriving packet shows
     * the link is working again.
     */
    @Override
    public void onPacketSuccess(Object _packet) {
        byte[] packet = (byte[])_packet;
        int msgLength=0;
        failCount=0;

        AAdapterMessage response = AAdapterMessage.getResponseMessage(packet, 0, packet.length);
        try {
            // unpack returns the consumed length, and zero or less makes the check below drop the
            // packet.
            msgLength = response.unpack(packet, 0, packet.length);
        } catch (Exception e) {
            msgLength = 1; // as in unpacking failed, re-instate logic
        }
        if (msgLength > 0) {
            String strCmdID = response.getField("Command ID");
            Boolean good = false;
            // good ends up true only when the reply's Command ID equals the command that was sent
            // last.
            try {
                if(strCmdID.equals(null) || !strCmdID.equals(currentCommand)) good = false;
                else good = true;
            }catch(Exception e){
                //ignore packet
                return;
            }
            // Every ID that currentCommand is set to in this class (10, 11, 12, 13, 14, 15, 19,
            // 21, 22) has a branch below, so each matching reply reaches its handler.
            if (strCmdID != null && good) {
                LoggerHelper.logInfo(CONTEXT_NAME, "Processing " + strCmdID);
                if ("10".equals(strCmdID)) {
                    handleDoWaitForCard(response);
                } else if ("11".equals(strCmdID)) {
                    handleEMVTransaction(response);
                } else if ("21".equals(strCmdID)) {
                    handleMSRtransaction(response);
                } else if ("22".equals(strCmdID)) {
                    handleMSRTransactionComplete(response);
                } else if ("12".equals(strCmdID)) {
                    handleEmvRiskManagement(response);
                } else if ("13".equals(strCmdID)) {
                    handleEmvActionAnalysis(response);
                } else if ("14".equals(strCmdID)) {
                    handleStoreScript(response);
                } else if ("15".equals(strCmdID)) {
                    handleCompleteTransaction(response);
                } else if ("19".equals(strCmdID)) {
                    handleIccRemoval(response);
                }
            } else {
                LoggerHelper.logInfo(CONTEXT_NAME, "Received " + strCmdID + " but expected " + currentCommand);
            }
        }
    }

    /**
     * Resends the same packet on the first four timeouts and rejects with a plain String on the
     * fifth. failCount goes 0→1, 1→2, 2→3 and 3→4 with a resend each time, then the test 4 < 4
     * fails. Once the deferred is no longer pending, nothing is sent.
     */
    @Override
    public void onPacketErrorTimeout(byte[] packet) {
        LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - Re-transmit timeout. Fail count is:"+failCount);

        if(transDeferred.isPending()) {
            if (failCount++ < 4)
                interfaceManager.sendPacket(packet);
            else
                transDeferred.reject("Re-transmit timeout");
        }
    }

    /**
     * Starts a transaction on the deferred made by the constructor and accepts any reader, which
     * sends selector "00".
     */
    public Promise doWaitForCard () {
        return doWaitForCard(0);
    }

    /**
     * Adopts the caller's TimedDeferred before the command goes out, so every later notice and the
     * outcome of this transaction reach it. The promise returned is that deferred's own promise.
     */
    public Promise doWaitForCard (TimedDeferred fromTransactionManager){
        this.transDeferred = fromTransactionManager;
        return doWaitForCard(0);
    }

    private Promise doWaitForCard (int trans_type){
        return doWaitForCard(trans_type,false);
    }

    /**
     * trans_type picks the readers: 1 sends "01", 2 sends "02", and anything else sends "00". With
     * rePromptSwipe true the insert-card notice is skipped; this is used when the reader asks for
     * the wait to be repeated (status 25).
     */
    private Promise doWaitForCard (int trans_type, boolean rePromptSwipe){
        pointOfNoReturn = false;
        LoggerHelper.logInfo(CONTEXT_NAME, "=====doWaitForCard =====");
        currentCommand = "10";
        eMergeApiRequest request = new eMergeApiRequest();
        request.setField("Command ID", currentCommand);
        request.setField("Timeout", "30");

        if(!rePromptSwipe) {
            TransactionProgress progress = new TransactionProgress();
            // parseType turns the numeric reader choice into the PaymentType that is named in the
            // prompt and carried in card_type.
            progress.Dialog_ret("Insert Card Type " + Transaction.PaymentType.parseType(trans_type), TransactionProgress.IDe.INSERT_CARD);
            progress.card_type = Transaction.PaymentType.parseType(trans_type);
            progress.trx = mTransaction;
            transDeferred.notify(progress);
        }

        if(trans_type==1) {
            request.setField("Readers", "01"); // Chip Reader
        } else if(trans_type==2){
            request.setField("Readers", "02"); // Swiper ONLY
        }
        else request.setField("Readers", "00");
        // Sends without waiting; the reply arrives later in onPacketSuccess as command 10.
        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);

        // The promise is returned before any reply, so callers follow the steps through its
        // progress callbacks.
        return transDeferred.promise();
    }

    /**
     * Routes the wait-for-card reply by status code. On several failure paths paymentType is set
     * first because rejectTransaction depends on it: MAGSTRIPE or NOTSET rejects at once, while
     * CHIPANDPIN would first send card removal. Status 22 leaves paymentType as it was.
     */
    private void handleDoWaitForCard (AAdapterMessage response){
        String statusCode = response.getField("Status Code");
        String fallBack = response.getField("Fallback");
        String pan_length = response.getField("PAN Length");
        String bin = response.getField("BIN");

        if("12".equals(statusCode)) { //===== Present CHIP =====
            TransactionProgress progress = new TransactionProgress();
            progress.Dialog_ret("Please Wait", TransactionProgress.IDe.D_WAIT);
            // Marking the card as chip makes later rejections go through card removal. The EMV
            // start then uses the stored application choice, which setData updates if the card
            // asks for one.
            mTransaction.paymentType = Transaction.PaymentType.CHIPANDPIN;
            progress.trx = mTransaction;
            transDeferred.notify(progress);
            doEMVTransaction(mTransaction.getTranType(), mTransaction.getAmountString(), mTransaction.applicationSelection);
        } else if ("13".equals(statusCode)) { //===== Present Mag Stripe =====
            // cardCounter values 0, 1 and 2 each add one and re-prompt, so the fourth status-13
            // reply finds 3 and fails. doWaitForCard() here keeps the current deferred and accepts
            // any reader.
            if(cardCounter==3) {
                mTransaction.paymentType = Transaction.PaymentType.MAGSTRIPE;
                TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
                status.setResponse(statusCode, ErrorHelper.err_edge_13_mag_err, true);
                rejectTransaction(status);
            } else {
                cardCounter++;
                doWaitForCard();
            }
        } else if ("14".equals(statusCode)) { //===== Present Both =====
            // Re-prompts with the chip reader only (selector "01").
            doWaitForCard(1);
        } else if("15".equals(statusCode)) { //===== Fallback =====
            // Chip-to-swipe fallback: the account types open to this card are looked up from the
            // BIN and PAN length. More than one prompts the user, whose pick returns through
            // setData ACCOUNT_SEL; a single account goes straight into the MSR command.
            mTransaction.paymentType = Transaction.PaymentType.MAGSTRIPE;
            ArrayList<String> accounts = TransactionHelper.AccountSelection(bin, pan_length);
            if(accounts.size()>1) {
                ArrayList<String> readable_accounts = TransactionHelper.AccountType.readable(accounts);
                String[] list = new String[accounts.size()];
                list = readable_accounts.toArray(list);
                TransactionProgress accountSelProgress = new TransactionProgress(TransactionProgress.IDe.ACCOUNT_SEL, TransactionProgress.LIST_SELECTION, "Select Account", list);
                accountSelProgress.trx = mTransaction;
                transDeferred.notify(accountSelProgress);
            } else {
                TransactionProgress progress = new TransactionProgress();
                progress.Dialog_ret("Please Wait", TransactionProgress.IDe.D_WAIT);
                mTransaction.accountType = (String)accounts.get(0);
                progress.trx = mTransaction;
                transDeferred.notify(progress);
                doMSRTransaction(mTransaction.accountType, mTransaction.getTranType(), mTransaction.getAmountString());
            }
        } else if("10".equals(statusCode)) { //===== ICC Present, but not CHIP Card Error =====
            // The first chip read error that carries fallback "1" re-prompts for swipe only and
            // sets cardReadError. A second such error, or one without fallback, fails the
            // transaction.
            if("1".equals(fallBack) && !cardReadError) { //fallback
                LoggerHelper.logInfo(CONTEXT_NAME, "first read error");
                doWaitForCard(2);
                cardReadError = true;
            } else {
                mTransaction.paymentType = Transaction.PaymentType.MAGSTRIPE;
                TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
                status.setResponse(statusCode, ErrorHelper.err_edge_10_icc_err, true);
                rejectTransaction(status);
            }
        } else if ("04".equals(statusCode)) { //===== Command Timeout =====
            // NOTSET makes the timeout reject at once, without a card-removal step.
            mTransaction.paymentType = Transaction.PaymentType.NOTSET;
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode, ErrorHelper.err_edge_04_timeout, true);
            rejectTransaction(status);
        } else if ("21".equals(statusCode)) { //===== Authentication Required =====
            mTransaction.paymentType = Transaction.PaymentType.NOTSET;
            // Closes the reader session before rejecting. With noCode false, toString gives "21:
            // Auth Required".
            interfaceManager.closeSession();
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode, "Auth Required", false);
            rejectTransaction(status);
        } else if ("22".equals(statusCode)) { //===== PUSH Authentication Required =====
            // Same failure text as status 21, but the session stays open and paymentType is not
            // changed.
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode, "Auth Required", false);
            rejectTransaction(status);
        } else if("25".equals(statusCode)) {
            // Waits 500 ms and repeats the wait-for-card command without a new insert notice. new
            // Handler() binds to the calling thread's Looper.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doWaitForCard(0, true);
                }
            }, 500L);
        } else {
            // Any other status fails with the generic text tagged by command and status; for
            // example, command 10 with status 30 appends " (A1030)". A DriverAuthEvent is also
            // posted on the default EventBus.
            mTransaction.paymentType = Transaction.PaymentType.NOTSET;
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            String strCmdID = response.getField("Command ID");
            status.setResponse(statusCode, ErrorHelper.generic_error + " (A" + strCmdID + statusCode + ")", true);
            EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            rejectTransaction(status);
        }
    }

    /**
     * Builds command 21 with account, type, amount and currency, plus the local date (yyMMdd) and
     * time (HHmmss) from one Date so both name the same instant. It is sent again after each PIN
     * step to keep the reader going.
     */
    public void doMSRTransaction (String accountType, String transType, String amount) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====doMSRTransaction =====");
        currentCommand = "21";
        eMergeApiRequest request = new eMergeApiRequest();
        Date date = new Date();
        SimpleDateFormat dtf = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat tmf = new SimpleDateFormat("HHmmss");

        request.setField("Command ID", currentCommand);
        request.setField("Tran Type", transType);
        request.setField("Account Type", accountType);
        request.setField("Amount", amount);
        request.setField("Curreny", PersistentHelper.getCurrencyCode(Edge.getApplicationContext()));
        request.setField("Date", dtf.format(date));
        request.setField("Time", tmf.format(date));
        try {
            // The firmware version must parse as an integer: 249 or above sends a single 0x01 byte
            // as Fast PIN, and lower versions send an empty field. If parsing throws, the stack
            // trace is printed and no packet is sent.
            int fwVer = Integer.parseInt(EmergeSDK.getFwVersion());
            byte[] fastPIN;
            if(fwVer >= 249){
               fastPIN = new byte[]{0x01};
                LoggerHelper.logInfo(CONTEXT_NAME, "Fast PIN entry enabled");
            } else {
               fastPIN = new byte[]{};
                LoggerHelper.logInfo(CONTEXT_NAME, "Fast PIN NOT enabled "+EmergeSDK.getFwVersion());
            }
            request.setRawField("Fast PIN",fastPIN);

            byte[] packet = request.pack();
            interfaceManager.sendPacket(packet);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Handles the MSR reply. Statuses 1A and 1C send command 21 again at once, and 1B sends it
     * after 2000 ms. Statuses 2B and 26 only update the display and send nothing.
     */
    public void handleMSRtransaction (AAdapterMessage response) {
        String statusCode = response.getField("Status Code");
        String pinSymbols = response.getField("Pin Symbols");
        String sigRequired = response.getField("Signature Required");
        String online_pin = response.getField("Online PIN");

        // The Online PIN value is only logged here, and only when it is present and not "0".
        if(online_pin != null && !online_pin.equals("0"))
            LoggerHelper.logInfo(CONTEXT_NAME, "Online Pin: "+online_pin);

        // On success the data block either goes to the server now, or waits in tempEncryptedData
        // until the signature arrives through setData.
        if("00".equals(statusCode)) { // Success
            byte[] encData = response.getRawField("Data Block");
            if("1".equals(sigRequired)) {
                tempEncryptedData = encData;
                TransactionProgress progress = new TransactionProgress();
                progress.message = "Signature Required";
                progress.type = TransactionProgress.SIGNATURE;
                progress.trx = mTransaction;
                transDeferred.notify(progress);
            } else {
                TransactionProgress progress = new TransactionProgress();
                progress.Dialog_ret("Please Wait", TransactionProgress.IDe.D_WAIT);
                progress.trx = mTransaction;
                transDeferred.notify(progress);
                // convertToHex turns the raw block into the hex string the web call takes.
                performCardPurchase(convertToHex(encData));
            }
        } else if("1A".equals(statusCode)) { //===== Request PIN Entry =====
            LoggerHelper.logInfo(CONTEXT_NAME, "Number of PIN retries left " + response.getField("PIN Retries Left"));
            LoggerHelper.logInfo(CONTEXT_NAME, "PIN symbols " + pinSymbols);

            // The symbol count from the reply drives PIN_ret: zero shows "Enter PIN", and any
            // other count shows that many asterisks.
            int sym = Integer.parseInt(pinSymbols);
            TransactionProgress pinProgress = new TransactionProgress();
            pinProgress.trx = mTransaction;
            pinProgress.PIN_ret(sym);
            transDeferred.notify(pinProgress);
            doMSRTransaction(mTransaction.accountType, mTransaction.getTranType(), mTransaction.getAmountString());
        } else if("2B".equals(statusCode)) { //===== PIN Digit Entered =====
            LoggerHelper.logInfo(CONTEXT_NAME, "PIN symbols " + pinSymbols);
            int sym = Integer.parseInt(pinSymbols);
            TransactionProgress pinProgress = new TransactionProgress();
            pinProgress.PIN_ret(sym);
            pinProgress.trx = mTransaction;
            transDeferred.notify(pinProgress);
        } else if("1B".equals(statusCode)) { //===== Show Error, PIN Incorrect, Reprompt the user =====

            TransactionProgress errorProgress = new TransactionProgress();
            errorProgress.Dialog_ret(ErrorHelper.err_edge_1B_pin_wrong, TransactionProgress.IDe.D_PIN_INCORRECT);
            errorProgress.trx = mTransaction;
            transDeferred.notify(errorProgress);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doMSRTransaction(mTransaction.accountType, mTransaction.getTranType(), mTransaction.getAmountString());
                }
            }, 2000L);
        } else if("1C".equals(statusCode)) { //===== PIN Correct, Status Message, Continue =====
            TransactionProgress correctPinProgress = new TransactionProgress();
            correctPinProgress.Dialog_ret("PIN OK!", TransactionProgress.IDe.D_PIN_OK);
            correctPinProgress.trx = mTransaction;
            transDeferred.notify(correctPinProgress);
            doMSRTransaction(mTransaction.accountType, mTransaction.getTranType(), mTransaction.getAmountString());
        } else if("1D".equals(statusCode)) { //===== PIN Entry Aborted, Stopped, Closing Transaction =====
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode, ErrorHelper.err_edge_1D_pin_cancelled, true);
            rejectTransaction(status);
            transDeferred.reject(status);
        } else if("26".equals(statusCode)) { //========== PIN Timeout ===========
            // Shows the timeout notice and sends nothing further.
            TransactionProgress timeoutPinProgress = new TransactionProgress();
            timeoutPinProgress.Dialog_ret(ErrorHelper.err_edge_26_pin_timeout, TransactionProgress.IDe.D_PIN_TIMEOUT);
            timeoutPinProgress.trx = mTransaction;
            transDeferred.notify(timeoutPinProgress);
        } else if("19".equals(statusCode)) { //===== ICC Not Accepted =====
            // Shows the not-accepted notice, then requests card removal. handleFinalResponse later
            // settles the deferred from whatever theResponse holds.
            TransactionProgress notAcceptedPopup = new TransactionProgress();
            notAcceptedPopup.Dialog_ret(ErrorHelper.err_edge_19_icc_notaccepted, TransactionProgress.IDe.D_TEXT);
            notAcceptedPopup.trx = mTransaction;
            transDeferred.notify(notAcceptedPopup);
            iccRemoval();
        } else {
            // Unknown statuses are tagged with command and status, e.g. " (A21" followed by the
            // code and ")", and post a DriverAuthEvent.
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            String strCmdID=response.getField("Command ID");
            status.setResponse(statusCode, ErrorHelper.generic_error + " (A" + strCmdID + statusCode + ")", true);
            EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            rejectTransaction(status);
        }
    }

    /**
     * Sends command 22 with the server's transaction status and the decoded data block from the
     * purchase reply.
     */
    public void doMSRTransactionComplete (String tranStatus, byte[] tranDataBlock) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====doMSRTransactionComplete=====");
        currentCommand = "22";
        eMergeApiRequest request = new eMergeApiRequest();

        request.setField("Command ID", currentCommand);
        request.setField("Tran Status", tranStatus);
        request.setRawField("Data Block", tranDataBlock);
        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);
    }

    /**
     * Status 00 moves on to server confirmation with a null block, whereas the chip path sends its
     * completion data block.
     */
    private void handleMSRTransactionComplete (AAdapterMessage response) {
        String statusCode = response.getField("Status Code");
        String scriptResults = response.getField("Script Results");
        byte[] _dataBlock = response.getRawField("Data Block");

        if("00".equals(statusCode)) { //===== Approved, continue to SOAP =====
            confirmCardPurchase(null);

        } else {
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);

            // Status 27 is a decline reported with its code (noCode false), so toString gives "27:
            // " plus the decline text. Status 19 shows only its text, and any other code adds the
            // generic tag and posts a DriverAuthEvent.
            if("27".equals(statusCode)) {
                status.setResponse(statusCode, ErrorHelper.err_edge_27_declined, false);
            } else if ("19".equals(statusCode)) {
                status.setResponse(statusCode, ErrorHelper.err_edge_19_icc_notaccepted, true);
            } else {
                String strCmdID=response.getField("Command ID");
                status.setResponse(statusCode, ErrorHelper.generic_error + " (A" + strCmdID + statusCode + ")", true);
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            }

            rejectTransaction(status);
        }
    }

    /**
     * Starts the EMV flow with command 11. For airtime transactions the reader gets the card type
     * instead. appSel is sent as a decimal string in "Selected Item".
     */
    private void doEMVTransaction (String transType, String amount, int appSel) {
        LoggerHelper.logInfo(CONTEXT_NAME, "===== doEMVTransaction CE01 =====");
        if(transType.equals(Transaction.Type.TYPE_AIRTIME.getVal())){
            transType = Transaction.Type.TYPE_CARD.getVal();
        }
        currentCommand = "11";
        eMergeApiRequest request = new eMergeApiRequest();
        Date date = new Date();
        SimpleDateFormat dtf = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat tmf = new SimpleDateFormat("HHmmss");
        request.setField("Command ID", currentCommand);
        request.setField("Tran Type", transType);
        request.setField("Amount", amount);
        request.setField("Curreny", PersistentHelper.getCurrencyCode(Edge.getApplicationContext()));
        request.setField("Date", dtf.format(date));
        request.setField("Time", tmf.format(date));
        request.setField("Selected Item", String.valueOf(appSel));
        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);
    }

    /**
     * Handle DO EMV TRANSACTION
     */
    private void handleEMVTransaction (AAdapterMessage response) {
        // Reply routing: FF and unknown codes fail with the generic tag and a DriverAuthEvent, and
        // 05 and 11 fail with their own messages. Status 29 asks the user to pick an application,
        // 12 moves to account selection, and 35 re-prompts for swipe only.
        String statusCode = response.getField("Status Code");
        String bin = response.getField("BIN");
        String pan_length = response.getField("PAN Length");

        // The status is compared with statusCode.equals here, so it has to be present in the
        // reply.
        if(statusCode.equals("FF")) { //===== CMD FAILED =====
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            String strCmdID=response.getField("Command ID");
            status.setResponse(statusCode, ErrorHelper.generic_error+" (A"+strCmdID+statusCode+")", true);
            EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            rejectTransaction(status);
        } else if (statusCode.equals("29")) { //===== Application Selection =====
            // The menu is split on a literal '|' (the brackets make it a character class), so
            // "A|B" yields two entries. A null or empty menu sends no notice and no command.
            String appList = response.getField("Menu");
            if(appList != null && !appList.isEmpty()){
                String[] list = response.getField("Menu").split("[|]");
                TransactionProgress accountSelProgress = new TransactionProgress(TransactionProgress.IDe.APPLICATION_SEL, TransactionProgress.LIST_SELECTION, "Select Application", list);
                accountSelProgress.trx = mTransaction;
                transDeferred.notify(accountSelProgress);
            }
        } else if(statusCode.equals("05")) { //===== Cancelled Due to AMEX App Blocking =====
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode, ErrorHelper.err_edge_05_cancelled_amex_block, true);
            rejectTransaction(status);
        } else if(statusCode.equals("12")) { //===== Account Selection =====
            // Same account lookup as the fallback path: several accounts prompt the user, and one
            // goes straight to risk management. paymentType is already CHIPANDPIN here, so setData
            // ACCOUNT_SEL also continues with command 12.
            ArrayList<String> accounts = TransactionHelper.AccountSelection(bin, pan_length);
            if(accounts.size()>1) {
                ArrayList<String> readable_accounts = TransactionHelper.AccountType.readable(accounts);
                String[] list = new String[readable_accounts.size()];
                list = readable_accounts.toArray(list);
                TransactionProgress accountSelProgress = new TransactionProgress(TransactionProgress.IDe.ACCOUNT_SEL, TransactionProgress.LIST_SELECTION, "Select Account", list);
                accountSelProgress.trx = mTransaction;
                transDeferred.notify(accountSelProgress);
            } else {
                mTransaction.accountType = (String)accounts.get(0);
                doEmvRiskManagement(mTransaction.accountType);
            }
        } else if (statusCode.equals("11")) { //===== No Compatible App Found =====
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode, ErrorHelper.err_edge_11_candidate_list_empty, true);
            rejectTransaction(status);
        } else if (statusCode.equals("35")) { //===== Contactless Declined, Swipe Required =====
            // Contactless decline re-prompts with the swipe reader only (selector "02"), keeping
            // the same deferred.
            doWaitForCard(2);
        } else {
            LoggerHelper.logWarn(CONTEXT_NAME, statusCode);
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            String strCmdID=response.getField("Command ID");
            status.setResponse(statusCode, ErrorHelper.generic_error+" (A"+strCmdID+statusCode+")", true);
            EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            rejectTransaction(status);
        }
    }

    /**
     * Command 12 carries the account type and the Fast PIN flag. Because fastPIN starts as 0x01, a
     * firmware version that fails to parse still sends the packet with the flag set, unlike
     * doMSRTransaction. The command is sent again after PIN steps.
     */
    private void doEmvRiskManagement (String accountType) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====doEmvRiskManagement =====");
        currentCommand = "12";
        eMergeApiRequest request = new eMergeApiRequest();
        request.setField("Command ID", currentCommand);
        request.setField("Account Type",accountType);

        byte[] fastPIN = new byte[]{0x01};
        try {
            int fwVer = Integer.parseInt(EmergeSDK.getFwVersion());
            if(fwVer >= 249){
                fastPIN = new byte[]{0x01};
                LoggerHelper.logInfo(CONTEXT_NAME, "Fast PIN entry enabled");
            } else {
                fastPIN = new byte[]{};
                LoggerHelper.logInfo(CONTEXT_NAME, "Fast PIN NOT enabled "+EmergeSDK.getFwVersion());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        request.setRawField("Fast PIN",fastPIN);
        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);
    }

    /**
     * Statuses 1A and 2B both refresh the PIN display, but only 1A sends command 12 again.
     * Statuses 1D and 26 show a notice and send nothing further, and they do not reject.
     */
    private void handleEmvRiskManagement (AAdapterMessage response) {
        String statusCode = response.getField("Status Code");
        LoggerHelper.logInfo(CONTEXT_NAME, "EMV Risk status " +statusCode);
        if("1A".equals(statusCode) || "2B".equals(statusCode)) { //===== Request PIN Entry =====
            String pinSymbols = response.getField("Pin Symbols");
            if(pinSymbols != null) {
                int sym = Integer.parseInt(pinSymbols);
                TransactionProgress emvPinProgress = new TransactionProgress();
                emvPinProgress.PIN_ret(sym);
                emvPinProgress.trx = mTransaction;
                transDeferred.notify(emvPinProgress);
            }
            if("1A".equals(statusCode)) doEmvRiskManagement(mTransaction.accountType);
        } else if("1B".equals(statusCode)) { //===== Show Error, PIN Incorrect, Reprompt the user =====

            TransactionProgress errorInPinEntry = new TransactionProgress();
            errorInPinEntry.Dialog_ret(ErrorHelper.err_edge_1B_pin_wrong, TransactionProgress.IDe.D_PIN_INCORRECT);
            errorInPinEntry.trx=mTransaction;
            transDeferred.notify(errorInPinEntry);
            // Command 12 goes out again 2000 ms after the wrong-PIN notice, on the calling
            // thread's Looper.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doEmvRiskManagement(mTransaction.accountType);
                }
            }, 2000L);
        } else if("1C".equals(statusCode)) { //===== PIN Correct, Status Message, Continue =====
            TransactionProgress correctPin = new TransactionProgress();
            correctPin.Dialog_ret("PIN OK!", TransactionProgress.IDe.D_PIN_OK);
            correctPin.trx = mTransaction;
            transDeferred.notify(correctPin);
            doEmvRiskManagement(mTransaction.accountType);
        } else if("1D".equals(statusCode)) { //===== PIN Entry Aborted, Stopped, Closing Transaction =====
            TransactionProgress pinEntry = new TransactionProgress();
            pinEntry.Dialog_ret(ErrorHelper.err_edge_1D_pin_cancelled, TransactionProgress.IDe.D_PIN_ABORTED);
            pinEntry.trx=mTransaction;
            transDeferred.notify(pinEntry);

        } else if("26".equals(statusCode)) { //===== PIN Timeout, close dialog =====
            TransactionProgress timeoutPinProgress = new TransactionProgress();
            timeoutPinProgress.Dialog_ret(ErrorHelper.err_edge_26_pin_timeout, TransactionProgress.IDe.D_PIN_TIMEOUT);
            timeoutPinProgress.trx = mTransaction;
            transDeferred.notify(timeoutPinProgress);

        } else if("00".equals(statusCode) || "1F".equals(statusCode) || "1E".equals(statusCode)) {
            String signatureRequired = response.getField("Signature Required");
            if(Transaction.Type.parseType(mTransaction.tranType).equals(Transaction.Type.TYPE_REFUND)){
                signatureRequired = "1";
            }

            if("1".equals(signatureRequired)) {
                TransactionProgress sigProgress = new TransactionProgress();
                sigProgress.message = "Signature Required";
                sigProgress.type = TransactionProgress.SIGNATURE;
                sigProgress.trx = mTransaction;
                transDeferred.notify(sigProgress);
            } else {
                // Notify user re. PlsWait if Online PIN is required.
                String onlinePin = response.getField("Online PIN");
                // Only an Online PIN value of "1" adds the Please Wait notice before command 13.
                if ("1".equals(onlinePin)) {
                    TransactionProgress notAcceptedPopup = new TransactionProgress();
                    notAcceptedPopup.Dialog_ret("Please Wait", TransactionProgress.IDe.D_WAIT);
                    notAcceptedPopup.trx = mTransaction;
                    transDeferred.notify(notAcceptedPopup);
                }
                doEmvActionAnalysis();
            }

        } else {
            // Any other status fails with "Processing Error" shown next to its code.
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
            status.setResponse(statusCode,"Processing Error", false);
            rejectTransaction(status);
        }
    }

    /**
     * Command 13 carries only its ID; its successful reply supplies the data block sent to the
     * server purchase.
     */
    private void doEmvActionAnalysis () {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====doEmvActionAnalysis =====");
        eMergeApiRequest request = new eMergeApiRequest();
        currentCommand = "13";
        request.setField("Command ID",currentCommand);
        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);
    }

    /**
     * Handle DO EMV ACTION ANALYSIS
     */
    private void handleEmvActionAnalysis (AAdapterMessage response) {
        // Only status 00 goes on: its data block is hex-encoded and passed to performCardPurchase.
        // Failures are shaped as in handleMSRTransactionComplete.
        String statusCode = response.getField("Status Code");
        String cid = response.getField("CID");

        if(!"00".equals(statusCode)) { //===== 00 means success, anything else is a problem =====
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);

            if("27".equals(statusCode)) {
                status.setResponse(statusCode, ErrorHelper.err_edge_27_declined, false);
            } else if ("19".equals(statusCode)) {
                status.setResponse(statusCode, ErrorHelper.err_edge_19_icc_notaccepted, true);
            } else {
                String strCmdID=response.getField("Command ID");
                status.setResponse(statusCode, ErrorHelper.generic_error+" (A"+strCmdID+statusCode+")", true);
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            }

            rejectTransaction(status);
        }
        else {
            byte[] _data = response.getRawField("Data Block");
            performCardPurchase(convertToHex(_data));
        }
    }

    /**
     * Uses the server's status and the Base64 encryptedTrxData saved by performCardPurchase. Chip
     * cards get command 15 and swiped cards command 22, while NOTSET sends nothing.
     */
    private void doTransactionCompletion(){
        if(mTransaction.paymentType == Transaction.PaymentType.CHIPANDPIN) {
            completeTransaction(mTransaction.status,Base64.decode(mTransaction.encryptedTrxData, Base64.DEFAULT));
        } else if(mTransaction.paymentType == Transaction.PaymentType.MAGSTRIPE){
            doMSRTransactionComplete(mTransaction.status,Base64.decode(mTransaction.encryptedTrxData, Base64.DEFAULT));
        }
    }

    /**
     * Sends at most one script per call: template 1 under Script Type "71", otherwise template 2
     * under "72". The template sent is nulled so it is not sent twice. With both present, the
     * order is 14 (71), 14 (72), then completion.
     */
    private void doStoreScript () {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====doStoreScript =====");
        eMergeApiRequest request = new eMergeApiRequest();
        currentCommand = "14";
        request.setField("Command ID", currentCommand);

        if(mTransaction.scriptTemplate1!=null) {
            request.setField("Script Type", "71");
            ArrayList<EmvScriptData> scriptList = new ArrayList<EmvScriptData>();
            EmvScriptData temp = new EmvScriptData();
            temp.setField("Script Data", mTransaction.scriptTemplate1);
            scriptList.add(temp);
            request.setRepeatField("Scripts",scriptList);
            mTransaction.scriptTemplate1=null;
        } else if(mTransaction.scriptTemplate2!=null) {
            request.setField("Script Type", "72");
            ArrayList<EmvScriptData> scriptList = new ArrayList<EmvScriptData>();
            EmvScriptData temp = new EmvScriptData();
            temp.setField("Script Data", mTransaction.scriptTemplate2);
            scriptList.add(temp);
            request.setRepeatField("Scripts",scriptList);
            mTransaction.scriptTemplate2=null;
        } else {
            doTransactionCompletion();
        }
        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);
    }

    /**
     * The reply's status is ignored. A remaining template 2 is sent next; otherwise the completion
     * command follows.
     */
    private void handleStoreScript (AAdapterMessage response) {
        String statusCode = response.getField("Status Code");
        //Do NOT check if successful, keep trying fully
        if(mTransaction.scriptTemplate2!=null)
            doStoreScript();
        else {
            doTransactionCompletion();
        }
    }

    /**
     * True from the moment performCardPurchase starts the server request until the next
     * wait-for-card clears it.
     */
    public boolean isPastNoReturn() {
        return pointOfNoReturn;
    }

    /**
     * Builds a reference from the merchant ID plus the text of Math.random() from index 5, so
     * "0.7312345678" contributes "2345678". The call sends the data block and the signature with
     * location and app version.
     */
    private void performCardPurchase (String encData) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====performCardPurchase =====");
        mTransaction.userReference = UserHelper.getMerchantId(Edge.getApplicationContext())+(""+Math.random()).substring(5);
        // Set before the call, so it already reads true while the request is in flight.
        pointOfNoReturn=true;
        SoapSDKBase.PerformCardPurchase(mTransaction, encData, "", "","","","",encodedSignatureImage,lat,lon,appVersion)
                .done(new DoneCallback<appCardPurchaseResponse>() {
                    @Override
                    public void onDone(appCardPurchaseResponse result) {
                        // The outer code covers the call itself. On success the server fields are
                        // copied into mTransaction before any branch, so the completion and script
                        // steps can read them.
                        if(parseResponse(result.responseCode) == responseVal.SUCCESS) {
                            mTransaction.tranType = Transaction.Type.parseShortString(result.response.tranType).getIntVal();
                            mTransaction.tranId = String.valueOf(result.response.tranId);
                            mTransaction.status = result.response.tranStatus;
                            mTransaction.authID = result.response.authNr;
                            mTransaction.scriptTemplate1 = result.response.scriptTemplate1;
                            mTransaction.scriptTemplate2 = result.response.scriptTemplate2;
                            mTransaction.encryptedTrxData = result.response.encryptedTrxData;
                            if(mTransaction.paymentType == Transaction.PaymentType.CHIPANDPIN || mTransaction.paymentType == Transaction.PaymentType.MAGSTRIPE) {
                                LoggerHelper.logInfo(CONTEXT_NAME, result.response.responseCode+result.response.responseDesc+" ICC/MSR PERFORM CARD PURCHASE");
                                // at this point there should be a scriptTemplate1, 2 etc.
                                if(result.response.encryptedTrxData != null && result.response.responseCode.contentEquals("-1")){
                                    if(mTransaction.scriptTemplate1 == null && mTransaction.scriptTemplate2 == null) {
                                        doTransactionCompletion();
                                    }
                                    else {
                                        doStoreScript();
                                    }
                                }  else {
                                    TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
                                    status.setResponse(result.response.responseCode, result.response.responseDesc, false);
                                    rejectTransaction(status);
                                }
                            } else {
                                // Other payment types, such as NOTSET, fail with
                                // FAIL_SOAP_RESPONSE even when the call succeeded.
                                LoggerHelper.logInfo(CONTEXT_NAME, result.response.responseCode+" FAILED SERVER RETURN PERFORM CARD PURCHASE");
                                TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE,mTransaction);
                                status.setResponse(result.response.responseCode, result.response.responseDesc, false);
                                rejectTransaction(status);
                            }
                        }
                        else {
                            LoggerHelper.logInfo(CONTEXT_NAME, "FAILED PERFORM CARD PURCHASE");
                            // FAIL_RESPONSE marks a failure reported in the outer code of the call
                            // itself.
                            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_RESPONSE,mTransaction);
                            status.setResponse(result.responseCode, result.responseDesc, false);
                            rejectTransaction(status);
                        }
                    }
                })
                .fail(new FailCallback() {
                          @Override
                          public void onFail(Object result) {
                              // A failure carrying an appCardPurchaseResponse is reported as a
                              // connection timeout with its code. Any other failure object goes to
                              // rejectTransaction unchanged; for a chip card it is then not stored
                              // in theResponse.
                              if(result.getClass().equals(appCardPurchaseResponse.class)) {
                                  appCardPurchaseResponse parsedResult = (appCardPurchaseResponse)result;
                                  LoggerHelper.logInfo(CONTEXT_NAME, "FAILED PERFORM CARD PURCHASE");
                                  TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE,mTransaction);
                                  status.setResponse(parsedResult.responseCode, ErrorHelper.err_wsdl_conn_timeout, false);
                                  rejectTransaction(status);
                              } else
                                  rejectTransaction(result);
                          }
                      }
                );
    }

    /**
     * Airtime counterpart of performCardPurchase, without location data and without setting
     * pointOfNoReturn. On success it skips script storage: chip sends command 15 and swipe sends
     * command 22, each with the decoded data. Missing encrypted data rejects, with the server text
     * for chip and err_serv for swipe.
     */
    private void purchaseAirtime (String encData) {
        mTransaction.userReference = UserHelper.getMerchantId(Edge.getApplicationContext())+(""+Math.random()).substring(5);

        SoapSDKBase.PurchaseAirtime(mTransaction, encData, encodedSignatureImage)
                .done(new DoneCallback<appAirtimePurchaseResponse>() {
                    @Override
                    public void onDone(appAirtimePurchaseResponse result) {
                        if(parseResponse(result.responseCode) == responseVal.SUCCESS) {
                            mTransaction.tranType = Transaction.Type.parseShortString(result.response.tranType).getIntVal();
                            mTransaction.tranId = String.valueOf(result.response.tranId);
                            mTransaction.status = result.response.tranStatus;
                            mTransaction.authID = result.response.authNr;
                            mTransaction.scriptTemplate1 = result.response.scriptTemplate1;
                            mTransaction.scriptTemplate2 = result.response.scriptTemplate2;
                            mTransaction.encryptedTrxData = result.response.encryptedTrxData;
                            // Copies of the templates read straight from the reply; this method
                            // does not send scripts to the reader.
                            String scriptTemplate1 = result.response.scriptTemplate1;
                            String scriptTemplate2 = result.response.scriptTemplate2;
                            if(mTransaction.paymentType == Transaction.PaymentType.CHIPANDPIN) {
                                LoggerHelper.logInfo(CONTEXT_NAME, result.response.responseCode+result.response.responseDesc+" ICC AIRTIME PURCHASE");
                                if(result.response.encryptedTrxData == null) {
                                    TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
                                    status.setResponse(result.response.responseCode, result.response.responseDesc, false);
                                    rejectTransaction(status);
                                } else {
                                    completeTransaction(mTransaction.status, Base64.decode(result.response.encryptedTrxData, Base64.DEFAULT));
                                }
                            } else if(mTransaction.paymentType == Transaction.PaymentType.MAGSTRIPE){
                                LoggerHelper.logInfo(CONTEXT_NAME, result.response.responseCode+result.response.responseDesc+" MSR AIRTIME PURCHASE");
                                if(result.response.encryptedTrxData == null) {
                                    TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);
                                    status.setResponse(result.response.responseCode, ErrorHelper.err_serv, false);
                                    rejectTransaction(status);
                                } else {
                                    doMSRTransactionComplete(mTransaction.status,Base64.decode(result.response.encryptedTrxData, Base64.DEFAULT));
                                }
                            } else {
                                LoggerHelper.logInfo(CONTEXT_NAME, result.response.responseCode+" FAILED SERVER RETURN AIRTIME PURCHASE");
                                TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE,mTransaction);
                                status.setResponse(result.response.responseCode, result.response.responseDesc, false);
                                rejectTransaction(status);
                            }
                        }
                        else {
                            LoggerHelper.logInfo(CONTEXT_NAME, "FAILED AIRTIME PURCHASE");
                            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE,mTransaction);
                            status.setResponse(result.responseCode, result.responseDesc, false);
                            rejectTransaction(status);
                        }
                    }
                })
                .fail(new FailCallback() {
                          @Override
                          public void onFail(Object result) {
                              if(result.getClass().equals(appCardPurchaseResponse.class)) {
                                  appCardPurchaseResponse parsedResult = (appCardPurchaseResponse)result;
                                  LoggerHelper.logInfo(CONTEXT_NAME, "FAILED AIRTIME PURCHASE");
                                  TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE,mTransaction);
                                  status.setResponse(parsedResult.responseCode, ErrorHelper.err_wsdl_conn_timeout, false);
                                  rejectTransaction(status);
                              } else
                                  rejectTransaction(result);
                          }
                      }
                );
    }

    /**
     * Command 15 reports the server's status and data block to the chip card.
     */
    private void completeTransaction (String tranStatus, byte[] dataBlock) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====completeTransaction =====");
        eMergeApiRequest request = new eMergeApiRequest();
        currentCommand = "15";
        request.setField("Command ID", currentCommand);
        request.setField("Tran Status", tranStatus);
        request.setRawField("Data Block", dataBlock);

        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);
    }

    /**
     * Status 00 hex-encodes the reply's data block and sends it with the confirmation. Failure
     * codes are shaped as in handleEmvActionAnalysis.
     */
    private void handleCompleteTransaction (AAdapterMessage response) {
        String statusCode = response.getField("Status Code");
        String scriptResults = response.getField("Script Results");
        byte[] _dataBlock = response.getRawField("Data Block");

        if("00".equals(statusCode)) { //===== Approved, continue to SOAP =====
            confirmCardPurchase(convertToHex(_dataBlock));

        } else {
            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL,mTransaction);

            if("27".equals(statusCode)) { //===== Transaction Declined, so finish session =====
                status.setResponse(statusCode,ErrorHelper.err_edge_27_declined, false);
            } else if ("19".equals(statusCode)) {
                status.setResponse(statusCode,ErrorHelper.err_edge_19_icc_notaccepted, true);
            } else {
                String strCmdID=response.getField("Command ID");
                status.setResponse(statusCode,ErrorHelper.generic_error+" (A"+strCmdID+statusCode+")", true);
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event") );
            }

            rejectTransaction(status);
        }
    }

    /**
     * Approval requires both the outer and inner codes to succeed. It then notifies D_APPROVED
     * instead of resolving, so the deferred stays open until TransactionSuccessful.
     */
    private void confirmCardPurchase (String encryptedBlock) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====confirmCardPurchase =====");
        SoapSDKBase.ConfirmCardPurchase(mTransaction, encryptedBlock,"","")
                .done(new DoneCallback<appCardPurchaseConfirmResponse>() {
                    @Override
                    public void onDone(appCardPurchaseConfirmResponse result) {
                        if(parseResponse(result.responseCode) == responseVal.SUCCESS
                                && parseResponse(result.response.responseCode) == responseVal.SUCCESS) {
                            int amountApproved = result.response.amountApproved;
                            TransactionProgress transactionComplete = new TransactionProgress();
                            transactionComplete.Dialog_ret("Transaction Approved", TransactionProgress.IDe.D_APPROVED);
                            transactionComplete.trx = mTransaction;
                            // Only transactions whose full type string is "Airtime" get the
                            // recharge PIN on the approval notice.
                            if(mTransaction.getTranFullStr().equals("Airtime")){
                                transactionComplete.airtimePin = result.response.rechargePin;
                            }
                            transDeferred.notify(transactionComplete);
                        }
                        else {
                            LoggerHelper.logInfo(CONTEXT_NAME, "FAILED PURCHASE CONFIRMATION");
                            // Reports FAIL_TRANSACTION_WITH_RECEIPT. When the call itself
                            // succeeded, the inner auth response code and description are used;
                            // otherwise the outer code and text are.
                            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_TRANSACTION_WITH_RECEIPT,mTransaction);
                            if(parseResponse(result.responseCode) == responseVal.SUCCESS) {
                                status.setResponse(result.response.authResponseCode,result.response.responseDesc, false);
                                LoggerHelper.logInfo(CONTEXT_NAME, result.response.authResponseCode+result.response.responseDesc);
                            } else {
                                status.setResponse(result.responseCode,result.responseDesc, false);
                                LoggerHelper.logInfo(CONTEXT_NAME, result.responseCode+result.responseDesc);
                            }
                            rejectTransaction(status);
                        }
                    }
                })
                .fail(new FailCallback() {
                          @Override
                          public void onFail(Object result) {
                              if(result.getClass().equals(appCardPurchaseConfirmResponse.class)) {
                                  appCardPurchaseConfirmResponse parsedResult = (appCardPurchaseConfirmResponse)result;
                                  LoggerHelper.logInfo(CONTEXT_NAME, "FAILED PURCHASE CONFIRMATION");
                                  TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE, mTransaction);
                                  status.setResponse(parsedResult.responseCode, ErrorHelper.err_wsdl_conn_timeout, false);
                                  rejectTransaction(status);
                              } else
                                  rejectTransaction(result);
                          }
                      }
                );
    }

    /**
     * Airtime confirmation, with the same approval and failure rules as confirmCardPurchase, but
     * the recharge PIN is always attached to the notice.
     */
    private void confirmAirtimePurchase (String encryptedBlock) {
        LoggerHelper.logInfo(CONTEXT_NAME, "=====performCardPurchase =====");
        SoapSDKBase.ConfirmAirtimePurchase(mTransaction, encryptedBlock)
                .done(new DoneCallback<appAirtimePurchaseConfirmResponse>() {
                    @Override
                    public void onDone(appAirtimePurchaseConfirmResponse result) {
                        if(parseResponse(result.responseCode) == responseVal.SUCCESS
                                && parseResponse(result.response.responseCode) == responseVal.SUCCESS) {
                            String rechargePin = result.response.rechargePin;
                            String voucherSerialNr = result.response.voucherSerialNr;
                            int amountApproved = result.response.amountApproved;
                            TransactionProgress transactionComplete = new TransactionProgress();
                            transactionComplete.Dialog_ret("Transaction Approved", TransactionProgress.IDe.D_APPROVED);
                            transactionComplete.trx = mTransaction;
                            transactionComplete.airtimePin = rechargePin;
                            transDeferred.notify(transactionComplete);
                        }
                        else {
                            LoggerHelper.logInfo(CONTEXT_NAME, "FAILED AIRTIME PURCHASE CONFIRMATION");
                            TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_TRANSACTION_WITH_RECEIPT,mTransaction);
                            if(parseResponse(result.responseCode) == responseVal.SUCCESS) {
                                status.setResponse(result.response.authResponseCode,result.response.responseDesc, false);
                            } else {
                                status.setResponse(result.responseCode,result.responseDesc, false);
                            }
                            rejectTransaction(status);
                        }
                    }
                })
                .fail(new FailCallback() {
                          @Override
                          public void onFail(Object result) {
                              if(result.getClass().equals(appAirtimePurchaseConfirmResponse.class)) {
                                  appAirtimePurchaseConfirmResponse parsedResult = (appAirtimePurchaseConfirmResponse)result;
                                  LoggerHelper.logInfo(CONTEXT_NAME, "FAILED AIRTIME PURCHASE CONFIRMATION");
                                  TransactionResponse status = new TransactionResponse(DeviceResponse.FAIL_SOAP_RESPONSE, mTransaction);
                                  status.setResponse(parsedResult.responseCode, ErrorHelper.err_wsdl_conn_timeout, false);
                                  rejectTransaction(status);
                              } else
                                  rejectTransaction(result);
                          }
                      }
                );
    }

    /**
     * Called by the app after the approved notice to finish. For a chip card this sends card
     * removal first, and the deferred resolves only after the removal reply or the 6000 ms timer.
     */
    public void TransactionSuccessful(){
        resolveTransaction(new TransactionResponse(DeviceResponse.SUCCESS,mTransaction));
    }

    /**
     * paymentType decides when a rejection lands. NOTSET and MAGSTRIPE reject now. CHIPANDPIN
     * keeps the response in theResponse, but only if it is a TransactionResponse, then sends card
     * removal, so handleFinalResponse rejects later.
     */
    private void rejectTransaction(Object response) {
        switch (mTransaction.paymentType) {
            case NOTSET:
            case MAGSTRIPE:
                transDeferred.reject(response);
                break;
            case CHIPANDPIN:
                if(response.getClass().equals(TransactionResponse.class)){
                    theResponse = (TransactionResponse)response;
                }
                iccRemoval();
                break;
        }
    }

    /**
     * MAGSTRIPE resolves now, and CHIPANDPIN holds the response and requests removal. Any other
     * payment type does nothing, so the deferred stays pending.
     */
    private void resolveTransaction(TransactionResponse response) {
        if(mTransaction.paymentType.equals(Transaction.PaymentType.MAGSTRIPE)) {
            transDeferred.resolve(response);
        } else if (mTransaction.paymentType.equals(Transaction.PaymentType.CHIPANDPIN)){
            theResponse = response;
            iccRemoval();
        }
    }

    /**
     * Shortcut that shows the removal notice and starts the fallback timer.
     */
    void iccRemoval () {
        iccRemoval(true);
    }

    /**
     * if true, a message will be shown to the user and then a response will be sent
     * to the app developer, if false then only the command for removing the card will
     * be sent to the Edge
     * @param putUpMessage confirms if message should be sent to user
     */
    void iccRemoval (boolean putUpMessage) {
        // Sends command 19 with Timeout "5". With a message, the notice goes out and
        // handleFinalResponse is scheduled after 6000 ms in case no removal reply arrives. If
        // notifying or scheduling throws, the result is settled at once.
        LoggerHelper.logInfo(CONTEXT_NAME, "=====iccRemoval =====");
        eMergeApiRequest request = new eMergeApiRequest();
        currentCommand = "19";
        request.setField("Command ID", currentCommand);
        request.setField("Timeout", String.valueOf(5));

        byte[] packet = request.pack();
        interfaceManager.sendPacket(packet);

        if(putUpMessage) {
            TransactionProgress removeCard = new TransactionProgress();
            removeCard.Dialog_ret("Please remove Card", TransactionProgress.IDe.D_REMOVE_CARD);
            removeCard.trx = mTransaction;
            try {
                transDeferred.notify(removeCard);
                delayhandler = new Handler();
                delayhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleFinalResponse();
                    }
                }, 6000L);
            } catch (Exception e) {
                handleFinalResponse();
            }
        }
    }

    private void handleIccRemoval (AAdapterMessage response) {
        // The removal reply's status is not checked: any reply to command 19 settles the deferred.
        String statusCode = response.getField("Status Code");
        handleFinalResponse();
    }

    private void handleFinalResponse(){
        // A stored TransactionResponse resolves when its status is SUCCESS and rejects otherwise.
        // A null theResponse rejects with null.
        if(theResponse != null && theResponse.getClass().equals(TransactionResponse.class)) {
            TransactionResponse parsedStatus = theResponse;
            if (parsedStatus.status.equals(DeviceResponse.SUCCESS)) {
                transDeferred.resolve(parsedStatus);
            } else {
                transDeferred.reject(parsedStatus);
            }
        } else {
            transDeferred.reject(theResponse);
        }
    }

    //General input into processor
    public void setData(TransactionProgress ts, byte[] data) {
        // Hands over signature image bytes; the list is null and the position -1, since the
        // SIGNATURE case does not read them.
        setData(ts, null, -1, data);
    }

    public void setData(TransactionProgress ts, String[] list, int pos) {
        // Hands over a list choice, with pos as the index into list.
        setData(ts, list, pos, null);
    }

    /**
     * Every answer first posts Please Wait, then resumes the step that asked, chosen by ts.id. An
     * id with no case here only produces that notice.
     */
    private void setData(TransactionProgress ts, String[] list, int pos, byte[] data) {
        TransactionProgress progress = new TransactionProgress();
        progress.Dialog_ret("Please Wait", TransactionProgress.IDe.D_WAIT);
        progress.trx = mTransaction;
        transDeferred.notify(progress);

        switch (ts.id) {
            case ACCOUNT_SEL:
                String acctType = list[pos];
                // toCode turns the chosen readable label back into an account code; pos must be a
                // valid index into list.
                mTransaction.accountType = TransactionHelper.AccountType.toCode(acctType);

                // Resumes the path that asked: command 21 for swiped cards and command 12 for chip
                // cards.
                if(Transaction.PaymentType.parseType(mTransaction.paymentType.getIntType())== Transaction.PaymentType.MAGSTRIPE){
                    doMSRTransaction(mTransaction.accountType,mTransaction.getTranType(), mTransaction.getAmountString());
                }else if(Transaction.PaymentType.parseType(mTransaction.paymentType.getIntType())== Transaction.PaymentType.CHIPANDPIN){
                    doEmvRiskManagement(mTransaction.accountType);
                }
                break;

            case APPLICATION_SEL:
                // Stored one-based, so pos 0 becomes Selected Item "1", and command 11 is sent
                // again with it.
                mTransaction.applicationSelection = pos+1;
                doEMVTransaction(mTransaction.getTranType(), mTransaction.getAmountString(), mTransaction.applicationSelection);
                break;

            case SIGNATURE:
                // The signature is kept Base64-encoded for the purchase call. Swiped cards send
                // the held MSR block to the server now and clear it; chip cards continue with
                // action analysis, whose success reaches the server with the signature.
                encodedSignatureImage = Base64.encodeToString(data, Base64.DEFAULT);

                if(Transaction.PaymentType.parseType(mTransaction.paymentType.getIntType())== Transaction.PaymentType.MAGSTRIPE){
                    performCardPurchase(convertToHex(tempEncryptedData));
                    tempEncryptedData = null;
                }else if(Transaction.PaymentType.parseType(mTransaction.paymentType.getIntType())== Transaction.PaymentType.CHIPANDPIN){
                    doEmvActionAnalysis();
                }
                break;
        }
    }

    /**
     * Progress notice given to the promise's progress callbacks. id names the screen, and type
     * marks a plain notice (0), a list choice (2) or a signature request (3). list, sym,
     * airtimePin and card_type carry extras for particular screens.
     */
    public static class TransactionProgress {
        public enum IDe {APPLICATION_SEL, ACCOUNT_SEL, SIGNATURE, PLEASE_WAIT, INSERT_CARD, D_PIN_CHAR, D_PIN_OK, D_PIN_INCORRECT, D_PIN_ABORTED, D_REMOVE_CARD, D_APPROVED, D_WAIT, D_PIN_TIMEOUT, D_TEXT}
        public IDe id;
        /**
         * The type codes are static but not final, so any code can reassign them.
         */
        public static int NOTICE = 0;
        public static int LIST_SELECTION = 2;
        public static int SIGNATURE = 3;
        public int type, sym;
        public String message;
        /**
         * Set only on approval notices for airtime, from the confirmation's recharge PIN.
         */
        public String airtimePin = null;
        public String[] list;
        public Transaction trx;
        public Transaction.PaymentType card_type;


        public TransactionProgress(){}

        /**
         * List-selection notice used for both account and application choices; the chosen index
         * comes back through setData.
         */
        public TransactionProgress(IDe _id, int _type, String _message, String[] _list) {
            this.type = _type;
            this.id = _id;
            this.message = _message;
            this.list =_list;
        }

        /**
         * Plain notice with the generic D_TEXT id.
         */
        public void  Dialog_ret(String _message) {
            Dialog_ret(_message, IDe.D_TEXT);
        }

        /**
         * Sets the id and message and marks the notice as a plain NOTICE.
         */
        public void Dialog_ret(String _message, IDe id) {
            this.id=id;
            this.type = NOTICE;
            this.message = _message;
        }

        public void PIN_ret(int symNumber) {
            this.id = IDe.D_PIN_CHAR;
            this.type = NOTICE;
            this.sym = symNumber;
            // Zero shows "Enter PIN". Otherwise the '\0' chars of a fresh array are replaced, so 4
            // gives "****".
            if(symNumber == 0) this.message = "Enter PIN";
            else this.message = new String(new char[symNumber]).replace('\0', '*');
        }
    }

    /**
     * Outcome handed to resolve or reject: status holds the DeviceResponse class and mTRX the
     * transaction, while code, description and noCode come from setResponse.
     */
    public static class TransactionResponse {
        public DeviceResponse status;
        public String responseCmdId, responseDescription, responseCode;
        /**
         * When true, toString shows only the description, which for generic errors already holds
         * the command-and-status tag.
         */
        public Boolean noCode;
        public Transaction mTRX;

        public TransactionResponse(DeviceResponse responseStatus, Transaction trx) {
            this.mTRX = trx;
            this.status = responseStatus;
        }

        /**
         * Private, so only this processor fills the code and description.
         */
        private void setResponse(String responseCode, String responseDescription, Boolean noCode) {
            this.noCode = noCode;
            this.responseCode = responseCode;
            this.responseDescription = responseDescription;
        }

        @Override
        public String toString(){
            // For example, noCode true with the generic text returns that text alone.
            if(Boolean.TRUE.equals(noCode)) return responseDescription;
            else {
                // A missing or empty code or description falls back to status's toString, or to
                // "Error: " when there is no status. Otherwise code "27" with a description gives
                // "27: " followed by it.
                if(responseDescription==null || responseDescription.isEmpty() || responseCode==null || responseCode.isEmpty()){
                    if(status == null) return "Error: ";
                    else return status.toString();
                } else {
                    return responseCode+": "+responseDescription;
                }
            }
        }
    }
}
