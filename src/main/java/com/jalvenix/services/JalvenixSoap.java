/*
 * Static helpers that build the SOAP requests for fetching debts, sending payment advice, editing
 * debt details and sending a debt, then start them on a fresh service object and hand back its
 * Promise. Every call takes credentials and session details from SoapSDKBase and the endpoint from
 * SoapSDKBase.getURL with the Edge application context, so those must be ready before any call.
 * Each request nests three levels: an outer app...Request with apiCredentials and request, a
 * b...Request with the payload and userSessionDetails, and the payload itself. The Promise settles
 * later from the service's async task, not when these methods return.
 */
package com.jalvenix.services;

import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.entry.Edge;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Promise;
import org.ksoap2.serialization.SoapObject;

public class JalvenixSoap {


    /**
     * A new SimpleDateFormat is built on every call because that class keeps mutable state and is
     * not thread-safe; this pattern gives a zero-padded year-month-day date.
     */
    private static SimpleDateFormat getDateFormatter(){
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    private static SimpleDateFormat getTimeFormatter(){
        return new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * Asks for the debts of one collector; laneID and merchantID are always sent as the text "0",
     * so only collectorID varies. The Promise comes from a GetDebts object created for this call.
     */
    public static Promise  GetDebts(String collectorID){
        GetDebts getDebts = new GetDebts();
        appGetDebtsRequest getDebtsRequest = new appGetDebtsRequest();

        getDebtsRequest.apiCredentials = SoapSDKBase.getCredentials();

        bGetDebtsRequest bGetDebtsRequest = new bGetDebtsRequest();

        CollectorType collectorType = new CollectorType();
        collectorType.collectorID = collectorID;
        collectorType.laneID = "0";
        collectorType.merchantID = "0";

        getDebtsReq debtsReq = new getDebtsReq();
        debtsReq.collector = collectorType;

        bGetDebtsRequest.getDebtsReq = debtsReq;
        bGetDebtsRequest.userSessionDetails = SoapSDKBase.getSessionDetails();

        getDebtsRequest.apiCredentials = SoapSDKBase.getCredentials();
        getDebtsRequest.request = bGetDebtsRequest;

        getDebts.url = SoapSDKBase.getURL(Edge.getApplicationContext());

        return getDebts.getDebtsAsync(getDebtsRequest);
    }

    /**
     * Delegates with an empty map, so at most the default Part payment event is added.
     */
    public static Promise SendPaymentAdvice(DebtType debt, Transaction transaction){
        return SendPaymentAdvice(debt, transaction, new HashMap<String, String>());
    }

    /**
     * Reports a payment: amountPaid comes from the transaction's amount string, and alternateID
     * joins the short code of the parsed tranType with tranId, so a short code "X" and a tranId of
     * 42 give "X42".
     */
    public static Promise SendPaymentAdvice(DebtType debt, Transaction transaction, HashMap<String, String> extraEvents){
        SendPaymentAdvice sendPaymentAdvice = new SendPaymentAdvice();
        appSendPaymentAdviceRequest sendPaymentAdviceRequest = new appSendPaymentAdviceRequest();

        sendPaymentAdviceRequest.apiCredentials = SoapSDKBase.getCredentials();

        bSendPaymentAdviceRequest bSendPaymentAdviceRequest = new bSendPaymentAdviceRequest();

        SoapObject sendReq = new SoapObject();
        sendReq.addProperty("collectorID", debt.collectorID);
        sendReq.addProperty("accountNumber", debt.debtorAccountNumber);
        sendReq.addProperty("amountPaid", transaction.getAmountString());
        sendReq.addProperty("merchantID", "5005005005click");
        sendReq.addProperty("alternateID", Transaction.Type.parseType(transaction.tranType).getShortStr() + transaction.tranId);
        sendReq.addProperty("localDate",  getDateFormatter().format(new Date()));
        sendReq.addProperty("localTime", getTimeFormatter().format(new Date()));

        // Add Default Events
        if(!debt.arrearsAmount.equals(transaction.amount)) {
            // Added whenever arrearsAmount is not equal to transaction.amount by equals. This covers both
            // underpayment and overpayment.
            EventType eventType = new EventType();
            eventType.eventType = "Part payment";
            sendReq.addProperty("event",eventType );
        }

        // Add Additional Events
        if(extraEvents != null) {
            // Each entry becomes another property named event; SoapObject keeps repeated names, so
            // each entry is its own event element. HashMap iteration order is unspecified, so
            // these events can come in any order, after any Part payment event.
            for (Map.Entry<String, String> entry : extraEvents.entrySet()) {
                EventType eventType = new EventType();
                eventType.eventType = entry.getKey();
                eventType.eventValue = entry.getValue();
                sendReq.addProperty("event",eventType );
            }
        }

        bSendPaymentAdviceRequest.sendPaymentAdviceReq = sendReq;
        bSendPaymentAdviceRequest.userSessionDetails = SoapSDKBase.getSessionDetails();

        sendPaymentAdviceRequest.apiCredentials = SoapSDKBase.getCredentials();
        sendPaymentAdviceRequest.request = bSendPaymentAdviceRequest;
        sendPaymentAdvice.url = SoapSDKBase.getURL(Edge.getApplicationContext());
        return sendPaymentAdvice.sendPaymentAdviceAsync(sendPaymentAdviceRequest);
    }

    /**
     * Sends a payment advice with amountPaid "0" and no alternateID, so only the events carry the
     * change; each key becomes eventType and each value eventValue. Unlike SendPaymentAdvice there
     * is no null check here, so events must not be null.
     */
    public static Promise EditDebtDetails(DebtType debt, HashMap<String, String> events){
        SendPaymentAdvice sendPaymentAdvice = new SendPaymentAdvice();
        appSendPaymentAdviceRequest sendPaymentAdviceRequest = new appSendPaymentAdviceRequest();

        sendPaymentAdviceRequest.apiCredentials = SoapSDKBase.getCredentials();

        bSendPaymentAdviceRequest bSendPaymentAdviceRequest = new bSendPaymentAdviceRequest();

        SoapObject sendReq = new SoapObject();
        sendReq.addProperty("collectorID", debt.collectorID);
        sendReq.addProperty("accountNumber", debt.debtorAccountNumber);
        sendReq.addProperty("amountPaid", "0");
        sendReq.addProperty("merchantID", "5005005005click");
        sendReq.addProperty("localDate",  getDateFormatter().format(new Date()));
        sendReq.addProperty("localTime", getTimeFormatter().format(new Date()));

        for (Map.Entry<String, String> entry : events.entrySet()){
            EventType eventType = new EventType();
            eventType.eventType = entry.getKey();
            eventType.eventValue = entry.getValue();
            sendReq.addProperty("event",eventType );
        }

        bSendPaymentAdviceRequest.sendPaymentAdviceReq = sendReq;
        bSendPaymentAdviceRequest.userSessionDetails = SoapSDKBase.getSessionDetails();

        sendPaymentAdviceRequest.apiCredentials = SoapSDKBase.getCredentials();
        sendPaymentAdviceRequest.request = bSendPaymentAdviceRequest;
        sendPaymentAdvice.url = SoapSDKBase.getURL(Edge.getApplicationContext());
        return sendPaymentAdvice.sendPaymentAdviceAsync(sendPaymentAdviceRequest);
    }

    /**
     * Sends one whole DebtType under the name debt, next to the local date and time, through a
     * SendDebts object created for this call.
     */
    public static Promise SendDebts(DebtType debt){
        SendDebts sendDebts = new SendDebts();
        appSendDebtsRequest sendDebtsRequest = new appSendDebtsRequest();

        sendDebtsRequest.apiCredentials = SoapSDKBase.getCredentials();

        bSendDebtsRequest bSendDebtsRequest = new bSendDebtsRequest();

        SoapObject soapObject = new SoapObject();
        soapObject.addProperty("localDate", getDateFormatter().format(new Date()));
        soapObject.addProperty("localTime",  getTimeFormatter().format(new Date()));
        soapObject.addProperty("debt", debt);

        sendDebtsRequest.apiCredentials = SoapSDKBase.getCredentials();

        bSendDebtsRequest.sendDebtsReq = soapObject;
        bSendDebtsRequest.userSessionDetails = SoapSDKBase.getSessionDetails();

        sendDebtsRequest.apiCredentials = SoapSDKBase.getCredentials();
        sendDebtsRequest.request = bSendDebtsRequest;

        sendDebts.url = SoapSDKBase.getURL(Edge.getApplicationContext());

        return sendDebts.sendDebtsAsync(sendDebtsRequest);
    }

    /**
     * Five label strings in one declaration; they are public static and not final, so any code can
     * reassign them.
     */
    public static String NAME_UPDATE = "New name", ADDRESS_UPDATE = "New address", ACCOUNT_UPDATE = "New account number", MOBILE_UPDATE = "New mobile number", COMMENT = "Comment";
    }
