/*
 * Fetches a transaction's receipt text with a SOAP request and prints it on the pinpad's printer,
 * reporting the outcome through a TimedNDeferred whose promise printReceipt returns at once. The
 * last receipt is cached in rd with its transaction id in rdTrxID. The print runs on a new thread,
 * with LED 0 switched on during printing and always switched off afterwards.
 */
package com.belrirex.sdk.datecs.processor;

import android.content.Context;

import com.FensaLio.WebServices.AppWS.appRequestReceiptResponse;
import com.datecs.pinpad.Pinpad;
import com.datecs.pinpad.PinpadException;
import com.belrirex.sdk.callbacks.RequestReceiptResponseDoneCallback;
import com.belrirex.sdk.datecs.manager.PinpadManager;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.jdeferredext.TimedNDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class PrintProcessor {


    /**
     * Only RECEIPT_TYPE_MERCHANT selects the merchant body; customer and till slip modes both
     * print the customer body.
     */
    public static final int RECEIPT_TYPE_CUSTOMER = 1;
    public static final int RECEIPT_TYPE_MERCHANT = 2;
    public static final int RECEIPT_TYPE_TILL_SLIP = 3;
    /**
     * Three-byte masks passed to sysLEDControl for LED 0; ON sets every bit.
     */
    final byte[] OFF = new byte[] { 0x00, 0x00, 0x00 };
    final byte[] ON = new byte[] { (byte)0xff, (byte)0xff, (byte)0xff };
    /**
     * Receipt cache shared by the request callback and later calls; rdTrxID tells which
     * transaction rd belongs to.
     */
    ReceiptData rd = null;
    long rdTrxID;

    private class ReceiptData {
        String customerReceipt;
        String merchantReceipt;
        String signature;
        String merchantLogo;
        String merchantInfo;

        public ReceiptData(String customerReceipt, String merchantReceipt, String signature, String merchantLogo, String merchantInfo) {
            this.customerReceipt = customerReceipt;
            this.merchantReceipt = merchantReceipt;
            this.signature = signature;
            this.merchantLogo = merchantLogo;
            this.merchantInfo = merchantInfo;
        }

        /**
         * Prints a fixed line of asterisks instead of receipt text; a PinpadException while
         * printing rejects the deferred instead of propagating.
         */
        public void printCustomerReceiptTest(Pinpad pinpad, int receiptType, TimedNDeferred deferred) throws IOException {
            PinpadManager.showPrintingReceipt(pinpad);

            pinpad.prnInit(true);
            try {
                pinpad.prnPrintText("\n***********\n***********\n");
                pinpad.prnInit(false);
                deferred.resolve("success");
            } catch (PinpadException ex) {
                ex.printStackTrace();
                deferred.reject(ex.getMessage());
            }
        }

        public void printCustomerReceipt(Pinpad pinpad, int receiptType, TimedNDeferred deferred) throws IOException {
            PinpadManager.showPrintingReceipt(pinpad);

            // The printer is opened with prnInit(true) before the text and closed with
            // prnInit(false) after it. An IOException in between skips the close and the resolve,
            // and the caller's finally block restores the LED and screen.
            pinpad.prnInit(true);

            log("doing prnPrintText");
            if (receiptType == RECEIPT_TYPE_MERCHANT) {
                pinpad.prnPrintText(merchantReceipt);
            } else {
                pinpad.prnPrintText(customerReceipt);
            }

            // Adds four blank lines after the receipt body.
            pinpad.prnPrintText("\n\n\n\n");
            pinpad.prnInit(false);

            deferred.resolve("success");
        }
    }

    public Promise printReceipt(final int PrintMode, final long trxID, String controlRoom, final Context context){
        final TimedNDeferred def = new TimedNDeferred(20000L,"printReceipt");
        log("printing receipt...");
        // A customer receipt is always fetched again and replaces the cache. Merchant and till
        // slip prints reuse the cached receipt when one exists for the same transaction, so
        // printing the merchant copy after the customer copy makes no second request.
        if ( null == rd || ( PrintMode == RECEIPT_TYPE_CUSTOMER) || rdTrxID != trxID){ // go get tx receipt....
            log("doing requestReceipt");
            SoapSDKBase.requestReceipt(trxID,controlRoom,context)
            .done(new RequestReceiptResponseDoneCallback() {
                    @Override
                    public void onDone(appRequestReceiptResponse response) {
                    try {
                        log("ws call done");
                        // Logo and info are stored empty; only the two receipt bodies are printed.
                        rd = new ReceiptData(response.response.customerReceiptBody,
                                response.response.merchantReceiptBody,
                                response.response.signature,
                                "", "");
                        rdTrxID = trxID;
                        doDevicePrintReceipt(rd,def, PrintMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        def.reject(e);
                    }
                }
            })
            .fail(new FailCallback() {
                @Override
                public void onFail(Object o) {
                    // The request's failure value goes to the caller's promise unchanged.
                    def.reject(o);
                }
            });
        } else { // print existing rd...
            try {
                doDevicePrintReceipt(rd,def, PrintMode);
            } catch (Exception e) {
                e.printStackTrace();
                def.reject(e);
            }
        }
        return def.promise();
    }

    /**
     * Rejects the deferred on an IOException or RuntimeException and rethrows it so runAsync logs
     * it. The finally block turns the LED off and resets the screen whether or not printing
     * worked.
     */
    private void doDevicePrintReceipt(final ReceiptData rd, final TimedNDeferred def, final int PrintMode) throws Exception {
        runAsync(new TransProcessor.PinpadRunnable() {

            @Override
            public void run(Pinpad pinpad) throws IOException {
                try {
                    pinpad.sysLEDControl(0, ON);
                    PinpadManager.initScreen(pinpad);

                    rd.printCustomerReceipt(pinpad, PrintMode, def);
                } catch (IOException | RuntimeException e) {
                    def.reject(e);
                    throw e;
                } finally {
                    pinpad.sysLEDControl(0, OFF);
                    PinpadManager.initScreen(pinpad);
                }
            }
        });
    }

    /**
     * Starts a new thread on every call and runs the callback with the pinpad from PinpadManager.
     * Exceptions thrown in that thread are only printed, so the deferred is the only way errors
     * reach the caller.
     */
    private void runAsync(final TransProcessor.PinpadRunnable callback) throws Exception {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Pinpad pinpad = PinpadManager.pinpad();
                try {
                    callback.run(pinpad);
                } catch (PinpadException e) {
                    e.printStackTrace();
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }
    private void log(String text) {
        log(text, false);
    }

    private void log(String text, boolean hex) {
            LoggerHelper.logDebug(getClass().getSimpleName(), text);
    }

} // Class
