/*
 * Drives a card payment reader through the EmergeSDK for JSON requests and reports back through a
 * Transport. runWithAction stores the transport, data and context in shared fields, then starts a
 * chain in which each step runs from a promise callback. The chain is either pair then login, or
 * login, Bluetooth connect, open session, auth, device config and card transaction, or a cancel.
 * Results and errors go out through mTransport.answer: progress updates with true and every other
 * answer with false. Each call overwrites the shared fields, so callbacks still pending from an
 * earlier request read the newer data and transport.
 */
package com.brarilio.transport.controllers.terminals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.appGetBinsResponse;
import com.FensaLio.WebServices.AppWS.appGetUserDetailsResponse;
import com.FensaLio.WebServices.AppWS.appRequestReceiptResponse;
import com.belrirex.sdk.callbacks.AuthFailCallback;
import com.belrirex.sdk.callbacks.AuthProgressCallback;
import com.belrirex.sdk.callbacks.DeferredTimeoutFailCallback;
import com.belrirex.sdk.callbacks.DoCardTransactionFailCallback;
import com.belrirex.sdk.callbacks.DoCardTransactionProgCallback;
import com.belrirex.sdk.callbacks.DoDCardTransactionDoneCallback;
import com.belrirex.sdk.callbacks.LoginDoneCallback;
import com.belrirex.sdk.callbacks.RequestReceiptResponseDoneCallback;
import com.belrirex.sdk.datatypes.BasketItem;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.datecs.connectivity.AbstractConnector;
import com.belrirex.sdk.datecs.connectivity.BluetoothLeConnector;
import com.belrirex.sdk.datecs.connectivity.BluetoothSppConnector;
import com.belrirex.sdk.datecs.processor.messages.TransAcceptReturn;
import com.belrirex.sdk.datecs.processor.messages.TransProgressReturn;
import com.belrirex.sdk.edge.processors.AuthProcessor;
import com.belrirex.sdk.edge.processors.AuthResponse;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.TrxMessageHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferredReturn;
import com.belrirex.sdk.soap.SoapSDKBase;
import com.belrirex.sdk.soap.calls.Login;
import com.brarilio.helpers.PersistentHelper;
import com.brarilio.transport.Transport;
import com.brarilio.transport.controllers.bluetooth.BluetoothHelper;
import com.brarilio.ui.MainActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;
import org.json.simple.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class IKhokhaController extends BluetoothHelper {
    
    /**
     * Fourteen-digit local timestamp format used for the transaction's userReference.
     */
    private static final String DATE_PATTERN = "yyyyMMddHHmmss";
    private static final String INFO_AUTH_PROGRESS = "Auth in progress";
    private static final String INFO_LOGIN_COMPLETE = "login completed";
    private static final String INFO_TRANSACTION_COMPLETE = "Transaction complete";
    private static final String ERROR_FAIL_AUTH = "Fail Auth";
    private static final String ERROR_TRANSACTION_FAIL = "Card transaction failed \n fail exception";
    private static final String ERROR_TRANSACTION_TIMEOUT = "Card transaction failed \n fail timeout";
    private static final String CURRENCY_TYPE = "0710";
    private static final String TRANSACTION_TYPE_CDP = "CDP";
    private static final String TRANSACTION_SKU = "SKU";
    private static final String TRANSACTION_ITEM_DESCRIPTION = "Item";
    private static final String INFO_RECEIPT_PRINTED_SUCCESS = "Receipt printed success";
    private static final String ERROR_PRINTING_RECEIPT = "Error while printing receipt";
    private static final String ERROR_GET_RECEIPT_REPRESENTATION = "Error get receipt from sdk";
    /**
     * Name prefix that connectToBluetooth uses to choose which bonded devices to try.
     */
    public static final  String IKhokhaIdentifier = "PP";
    private final String                      TAG                            = getClass().getSimpleName();
    /**
     * Created lazily by getInstance; the private constructor leaves this the only way to obtain
     * the controller.
     */
    private static      IKhokhaController     instance;
    /**
     * Set on every runWithAction and read later by the promise callbacks, so it always holds the
     * latest request.
     */
    private             JSONObject            mData;
    private             Transport             mTransport;
    private             Context               mContext;

    private IKhokhaController() {
    }

    public static IKhokhaController getInstance() {
        if (instance == null) {
            instance = new IKhokhaController();
        }
        return instance;
    }

    /**
     * Answers are never returned from here; every outcome is sent later through mTransport from
     * the callbacks the chosen case starts.
     */
    public void runWithAction(String action, Transport transport, JSONObject data, MainActivity activity) {
        // Runs before every action, including searchDevices, so the SDK device type is set before
        // any login, auth or cancel.
        setDeviceType(activity);
        mTransport = transport;
        mData      = data;
        mContext   = activity;
        String login    = "";
        String password = "";
        // A missing login or password key yields an empty string rather than an error.
        if (!action.equals("searchDevices")) {
            login = getStringFromJson("login");
            password = getStringFromJson("password");
        }
        switch (action) {
            case "payTerminalAuth": {
                // The id key must be present. When checkBounded returns true, login starts now;
                // otherwise pair gets a receiver that starts the login once bonding completes.
                String deviceAddress = mData.get("id").toString();
                if (checkBounded(deviceAddress)) {
                    login(mContext, login, password, Transaction.Type.TYPE_UNSPECIFIED);
                } else {
                    pair(generateReceiver(login, password), deviceAddress);
                }
                break;
            }
            case "makePayment":
            case "revertPayment": {
                Transaction.Type type = action.equals("makePayment") ? Transaction.Type.TYPE_CARD : Transaction.Type.TYPE_REFUND;
                try {
                    // Without an open session the login runs first, and its success reaches doAuth
                    // through connectToBluetooth. With a session, doAuth runs directly. The break
                    // inside the try leaves the switch.
                    if (!EmergeSDK.getInstance(mContext).isSessionOpen(mContext)) {
                        login(activity, login, password, type);
                        break;
                    }
                    doAuth(activity, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "cancelPayment": {
                try {
                    // No answer is sent from this case itself.
                    EmergeSDK.getInstance(mContext).doCardTransactionCancel(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    protected BroadcastReceiver generateReceiver(String login, String password) {
        // Only bond-state broadcasts are handled. Intermediate states such as BOND_BONDING leave
        // the receiver registered, so it still sees the final bonded or none state.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    if (state == BluetoothDevice.BOND_BONDED) {
                        login(MainActivity.getActivity(), login, password, Transaction.Type.TYPE_UNSPECIFIED);
                        // Unregisters after the login has started.
                        context.unregisterReceiver(this);
                        return;
                    }
                    if (state == BluetoothDevice.BOND_NONE) {
                        // The only answer sent with error code 0; every other sendError call uses
                        // 1.
                        sendError(0, "Can`t pair");
                        context.unregisterReceiver(this);
                    }
                }
            }
        };
    }

    /**
     * Sends {success: false, error_code, error_text} as a final answer.
     */
    private void sendError(int errorCode, String text) {
        JSONObject result = new JSONObject();
        result.put("success", false);
        result.put("error_code", errorCode);
        result.put("error_text", text);
        mTransport.answer(result, false);
    }

    /**
     * TYPE_UNSPECIFIED means a plain auth request: success and failure are both answered here. For
     * a payment or refund, success moves on to connectToBluetooth, and a failed login is answered
     * as for a plain auth request.
     */
    private void login(final Context context, final String login, final String password, final Transaction.Type type) {
        try {
            // The SDK login is given the application context, while callers pass the activity.
            final Promise loginPromise = EmergeSDK.getInstance(context).login(login, password, context.getApplicationContext());
            loginPromise.done(new LoginDoneCallback() {
                @Override
                public void onDone(final Login.LoginResponse response) {
                    log(INFO_LOGIN_COMPLETE);
                    // The session key, user id and merchant id are stored before the type check,
                    // so both the plain auth and payment paths persist them.
                    long merchantId = getMerchantId(response.innerResponse().merchant);
                    PersistentHelper.setSessionKey(response.getSessionKey());
                    PersistentHelper.setLoggedInUserId(response.getUserId());
                    PersistentHelper.setMerchantID(merchantId);
                    Log.v(TAG, response.innerResponse().merchant.toString());
                    if (type == Transaction.Type.TYPE_UNSPECIFIED) {
                        JSONObject result = new JSONObject();
                        result.put("success", true);
                        mTransport.answer(result, false);
                    } else {
                        connectToBluetooth(context, type);
                    }
                }
            });
            loginPromise.progress(mLoginProgressCallback);
            // This answer carries only success false, with no error_code or error_text, unlike
            // sendError.
            loginPromise.fail(new FailCallback<Object>() {
                @Override
                public void onFail(Object result) {
                    JSONObject answer = new JSONObject();
                    answer.put("success", false);
                    mTransport.answer(answer, false);
                }
            });
        } catch (Exception e) {
            // An exception while starting the login is only printed; no answer is sent.
            e.printStackTrace();
        }
    }

    private void doAuth(Context context, Transaction.Type type) {
        // An auth promise that is still pending or already resolved is reused, and the transaction
        // goes straight to device config. A new auth runs only when there is no promise or it was
        // rejected.
        final Promise authPromise = EmergeSDK.getAuthPromise();
        if (authPromise == null || authPromise.isRejected()) {
            authBeforeTransaction(context, type);
        } else {
            // This path sets transId and userReference as authBeforeTransaction does.
            perfomConfig(context, buildReferencedTransaction(type));
        }
    }

    private void authBeforeTransaction(final Context context, final Transaction.Type type) {
        try {
            // Both mAuthFailCallback and mAuthTimeoutCallback are attached to the same promise,
            // and each sends the same Fail Auth error answer.
            EmergeSDK.getInstance(context).doAuth(context)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            perfomConfig(context, buildReferencedTransaction(type));
                        }
                    }).progress(mAuthProgressCallback)
                    .fail(mAuthFailCallback)
                    .fail(mAuthTimeoutCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeTransaction(Context context, Transaction tran) {
        try {
            // The final argument joins the two device checks with a non-short-circuit |, so both
            // SDK checks are always evaluated.
            final Promise promise = EmergeSDK.getInstance(context).doCardTransaction(
                    context,
                    tran,
                    "",
                    "",
                    "2.34.4",
                    EmergeSDK.getInstance(context).isDeviceSubTypeBluPad5000(context) | EmergeSDK.getInstance(context).isDeviceDatecs());
            // The outcome is reported only through the shared callback fields below, which read
            // mData and mTransport when they fire.
            promise.done(mTransactionDone);
            promise.progress(mTransactionProgressCallback);
            promise.fail(mTransactionFailCallback);
            promise.fail(mTransactionTimeoutCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card transaction starts only after the device config succeeds. A config failure is
     * answered as an error.
     */
    private void perfomConfig(final Context context, final Transaction tran) {
        try {
            EmergeSDK.getInstance(context).doDeviceConfig(context, tran).done(
                    new DoneCallback<Object>() {
                        @Override
                        public void onDone(Object result) {
                            invokeTransaction(context, tran);
                        }
                    }
            ).progress(
                    new ProgressCallback<Object>() {
                        // Config progress events are ignored.
                        @Override
                        public void onProgress(Object progress) {

                        }
                    }
            ).fail(
                    new FailCallback<Object>() {
                        @Override
                        public void onFail(Object result) {
                            sendError(1, ERROR_TRANSACTION_FAIL);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectToBluetooth(final Context context, final Transaction.Type type) {
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, the request is answered as a failed card transaction.
        if (bluetooth == null || !bluetooth.isEnabled()) {
            sendError(1, "Bluetooth is off");
            return;
        }
            // Every bonded device whose name starts with IKhokhaIdentifier is tried in turn; the
            // loop stops at the first one that connects.
            final Iterator<BluetoothDevice> iterator = bluetooth.getBondedDevices().iterator();
            while (iterator.hasNext()) {
                final BluetoothDevice device = iterator.next();

                // Devices whose name lacks the prefix are skipped without a connect attempt.
                if (!device.getName().startsWith(IKhokhaIdentifier)) { continue; }

                AbstractConnector connector;

                // Only devices reporting DEVICE_TYPE_LE get the BLE connector; classic, dual and
                // unknown types use SPP.
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    connector = new BluetoothLeConnector(context, bluetooth, device);
                } else {
                    connector = new BluetoothSppConnector(context, bluetooth, device);
                }

                try {
                    connector.connect();

                    // After the connection succeeds, the device is selected and a session is
                    // opened on the application context; doAuth runs only when the session promise
                    // resolves.
                    EmergeSDK.getInstance(context).doDeviceSelect(context, connector);
                    final Context appContext = context.getApplicationContext();
                    final Promise promise = EmergeSDK.getInstance(appContext).openSession(
                            appContext,
                            EmergeSDK.getDatecs(appContext)
                    );
                    promise.done(new DoneCallback<Object>() {
                        @Override
                        public void onDone(Object result) {
                            doAuth(context, type);
                        }
                    });
                    // Returning right after the promise is set up means only the first reader that
                    // connects is used, even before its session opens.
                    return;

                } catch (Exception e) {
                    try {
                        // A failed reader is closed before the next bonded device is tried.
                        connector.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
            // No bonded reader connected.
            sendError(1, "Can`t connect to the reader");
    }

    private void setDeviceType(Context context) {
        try {
            EmergeSDK.getInstance(context).setDeviceType(Device.types.BLUPAD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unparsable id yields -1 in the catch, which is then mapped to 0. An id that
     * really is -1 also becomes 0.
     */
    private Long getMerchantId (SoapObject soapObject) {
        long merchant;

        try {
            merchant = Long.valueOf(soapObject.getPrimitivePropertyAsString("id"));
        } catch(Exception e){
            e.printStackTrace();
            merchant = -1;
        }
        if (merchant == -1) {
            merchant = 0;
        }
        return merchant;
    }

    /**
     * The sum string is taken as major units and scaled to minor units, e.g. "12.50" gives 1250.0,
     * then 1250, rounded to the nearest minor unit. Both amounts and the single basket item use
     * this value.
     */
    private Transaction buildTransaction(Transaction.Type type) {
        // A missing or non-numeric sum makes Double.valueOf throw NumberFormatException. The
        // rounding matters: "0.29" times 100 is 28.999999999999996 as a double, and Math.round
        // brings it to 29.
        String jSum = getStringFromJson("sum");
        Double doubleSum = Double.valueOf(jSum) * 100;
        Long   longSum   = Math.round(doubleSum);
        ArrayList basket = new ArrayList();
        BasketItem basketItem = new BasketItem ();
        basketItem.itemAmount = longSum;
        basketItem.itemDescription = TRANSACTION_ITEM_DESCRIPTION;
        basketItem.amount = 1L;
        basketItem.sku = TRANSACTION_SKU;
        basketItem.nrItems = 1;
        basket.add(basketItem);
        // The last flag is true only for refunds.
        return new Transaction(
                type,
                longSum,
                longSum,
                CURRENCY_TYPE,
                basket,
                type == Transaction.Type.TYPE_REFUND);
    }

    /**
     * A refund carries the original id from the transId key. Every transaction gets the current
     * local time in DATE_PATTERN as userReference, so two built in the same second share a
     * reference.
     */
    private Transaction buildReferencedTransaction(Transaction.Type type) {
        final Transaction tran = buildTransaction(type);
        if (type == Transaction.Type.TYPE_REFUND) {
            tran.tranId = getStringFromJson("transId");
        }
        SimpleDateFormat sf = new SimpleDateFormat(IKhokhaController.DATE_PATTERN, Locale.getDefault());
        tran.userReference = sf.format(new Date());
        return tran;
    }

    private void log(String s) {
        Log.w(TAG, s);
    }

    /**
     * An absent key yields an empty string; a present value is converted with toString.
     */
    private String getStringFromJson(String key) {
        return mData.containsKey(key) ? mData.get(key).toString() : "";
    }

    /**
     * printType 1 is printed first, and its success chains printType 2. The answer goes out after
     * printType 2, or at once when a print or receipt request fails. Devices without a
     * printer get the receipt texts added to json as customerReceipt and merchantReceipt instead.
     */
    private void printReceipt(final Context context, final Long tranId, final String tranType, final int printType, final JSONObject json) throws Exception {
        if (EmergeSDK.getInstance(context).deviceSupportsPrint(context)){
            // printType 1 chains to printType 2 from inside its done callback. An exception from
            // that nested call is only printed, and no answer is sent.
            EmergeSDK.getInstance(context).printReceipt(printType, tranId, tranType, context)
                    .done(
                            new DoneCallback<Object>() {
                                @Override
                                public void onDone(Object o) {
                                    Log.i(TAG, INFO_RECEIPT_PRINTED_SUCCESS);
                                    if (printType == 1) {
                                        try {
                                            printReceipt(context, tranId, tranType, 2, json);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        mTransport.answer(json, false);
                                    }
                                }
                            }
                    )
                    .fail(
                            new FailCallback<Object>() {
                                @Override
                                public void onFail(Object o) {
                                    Log.e(TAG, ERROR_PRINTING_RECEIPT);
                                    mTransport.answer(json, false);
                                }
                            });
        } else {
            SoapSDKBase.requestReceipt(tranId, tranType, context)
                    .done(
                            new RequestReceiptResponseDoneCallback() {
                                @Override
                                public void onDone(appRequestReceiptResponse response) {
                                    JSONObject customerReceipt = new JSONObject();
                                    customerReceipt.put("text", response.response.customerReceiptBody);
                                    json.put("customerReceipt", customerReceipt);
                                    JSONObject merchantReceipt = new JSONObject();
                                    merchantReceipt.put("text", response.response.merchantReceiptBody);
                                    json.put("merchantReceipt", merchantReceipt);
                                    mTransport.answer(json, false);
                                }
                            }
                    )
                    .fail(mGetReceiptTextRepresentation)
                    .fail(new FailCallback<Object>() {
                        @Override
                        public void onFail(Object o) {
                            mTransport.answer(json, false);
                        }
                    });
        }
    }

    private DoDCardTransactionDoneCallback mTransactionDone = new DoDCardTransactionDoneCallback() {
        @Override
        public void onDone(TransAcceptReturn response) {
            log(INFO_TRANSACTION_COMPLETE);
            JSONObject result = new JSONObject();
            // Both an approval and a refund result count as success; every other result is
            // answered as a decline.
            if (response.progressResultType == TransAcceptReturn.ProgressResultType.EMV2_RESULT_APPROVED ||
                    response.progressResultType == TransAcceptReturn.ProgressResultType.EMV2_RESULT_REFUND) {
                String transactionId = response.m_trx.tranId;
                result.put("success", true);
                result.put("transId", transactionId);
                // An absent printReceipt key means print. A present value goes through
                // Boolean.valueOf, so only "true" in any case prints; "yes" or "1" skip printing
                // and answer at once.
                if (mData.containsKey("printReceipt") ? Boolean.valueOf(getStringFromJson("printReceipt")) : true) {
                    try {
                        // The transaction id must parse as a long. A non-numeric id throws here,
                        // the exception is only printed, and no answer is sent.
                        printReceipt(mContext, Long.parseLong(transactionId), TRANSACTION_TYPE_CDP, 1, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mTransport.answer(result, false);
                }
            } else {
                // The decline text comes from the SDK helper and is sent as error code 1.
                String error = TrxMessageHelper.getDialogDeclineMsg(response);
                sendError(1, error);
            }
        }
    };

    private FailCallback mGetReceiptTextRepresentation = new FailCallback() {
        @Override
        public void onFail(Object o) {
            Log.e(TAG, ERROR_GET_RECEIPT_REPRESENTATION);
        }
    };

    /**
     * Login progress is only logged; the user details and BIN responses are recognised by exact
     * class.
     */
    private ProgressCallback mLoginProgressCallback = new ProgressCallback() {
        @Override
        public void onProgress(Object progress) {
            log("progress from " + progress.getClass().getSimpleName());
            if (progress.getClass() == appGetUserDetailsResponse.class) {
                log("Got user details in notify");
            } else if (progress.getClass() == appGetBinsResponse.class) {
                log("Got bin response in notify");
            }
        }
    };

    private AuthProgressCallback mAuthProgressCallback = new AuthProgressCallback() {
        @Override
        public void onProgress(AuthProcessor.AuthResponse response) {
            Log.i(TAG, INFO_AUTH_PROGRESS);
        }
    };

    private AuthFailCallback mAuthFailCallback = new AuthFailCallback() {
        @Override
        public void onFail(AuthResponse result) {
            log(result.responseCode + " " + result.responseDesc);
            log(ERROR_FAIL_AUTH);
            sendError(1, ERROR_FAIL_AUTH);
        }
    };

    private DeferredTimeoutFailCallback mAuthTimeoutCallback = new DeferredTimeoutFailCallback() {
        @Override
        public void onFail(TimedDeferredReturn result) {
            log(result.toString());
            log(ERROR_FAIL_AUTH);
            sendError(1, ERROR_FAIL_AUTH);
        }
    };

    /**
     * Every progress event sends {processing: true} with the second argument true, the only answer
     * sent that way. The progress message itself is only logged.
     */
    private DoCardTransactionProgCallback mTransactionProgressCallback = new DoCardTransactionProgCallback() {
        @Override
        public void onProgress(TransProgressReturn result) {
            String msgToShow = TrxMessageHelper.getProgressMsg(result);
            log(msgToShow);
            JSONObject answer = new JSONObject();
            answer.put("processing", true);
            mTransport.answer(answer, true);
        }
    };

    private DoCardTransactionFailCallback mTransactionFailCallback = new DoCardTransactionFailCallback() {
        @Override
        public void onFail(Exception e) {
            log(ERROR_TRANSACTION_FAIL);
            log(e.getMessage());
            // The exception message becomes error_text and may be null if the exception has none.
            sendError(1, e.getMessage());
        }
    };

    /**
     * A transaction timeout is answered as {cancel: true} rather than with the sendError
     * structure.
     */
    private DeferredTimeoutFailCallback mTransactionTimeoutCallback = new DeferredTimeoutFailCallback() {
        @Override
        public void onFail(TimedDeferredReturn result) {
            log(ERROR_TRANSACTION_TIMEOUT);
            log(result.getMessage());
            JSONObject answer = new JSONObject();
            answer.put("cancel", true);
            mTransport.answer(answer, false);
        }
    };
}
