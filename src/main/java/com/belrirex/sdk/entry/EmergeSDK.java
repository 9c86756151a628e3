/*
 * Dispatches card-reader operations to the Edge or Datecs singleton according to a process-wide
 * static device type, which setDeviceType must set first or the dispatching calls throw "unknown
 * device type". The first getInstance call stores the context that the static version methods and
 * enableErrorReporting later reuse. A cached auth promise is shared across calls: doAuth reuses it
 * for BLUPAD, and BLUPAD config and card transactions clear it. Printing goes either to Datecs or
 * to PrinterManager, while login and the SOAP web calls go to Shared and SoapSDKBase regardless of
 * device type.
 */
package com.belrirex.sdk.entry;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.datecs.connectivity.AbstractConnector;
import com.belrirex.sdk.edge.processors.TransactionProcessor;
import com.belrirex.sdk.interfaces.onPinpadDisconnectIf;
import com.belrirex.sdk.printer.bluetoothStuff.PrinterManager;
import com.belrirex.sdk.soap.SoapSDKBase;

import org.jdeferred.Promise;

public class EmergeSDK {
    /**
     * Static, so one value serves every caller; it stays UNDEFINED until setDeviceType succeeds,
     * and while UNDEFINED the switch-based methods fall to their default branches.
     */
    private static Device.types deviceType = Device.types.UNDEFINED;
    /**
     * Records the last value passed to enableErrorReporting; only the BLUPAD path forwards it
     * anywhere.
     */
    private static boolean errorReportingEnable = false;

    private static EmergeSDK instance;
    private EmergeSDK() { }
    /**
     * Assigned only when the singleton is first created, so a context passed to a later
     * getInstance call is ignored; it stays null until getInstance has run.
     */
    private static Context applicationContext;
    /**
     * Holds the latest authentication promise; doAuth returns it again for BLUPAD unless it was
     * rejected, and BLUPAD doDeviceConfig and doCardTransaction set it to null so the next doAuth
     * starts a fresh authentication.
     */
    private static Promise authPromise;

    //device specific singleton instances
    public static Edge getEdge(Context context) { return Edge.getInstance(context); }
    public static Datecs getDatecs(Context context) { return Datecs.getInstance(context); }
    public static PrinterManager getPrinterManager(Context context) {return PrinterManager.getInstance(context);}
    public static Promise getAuthPromise() { return authPromise; }

    /**
     * Synchronized so concurrent first calls create one instance; the context is kept exactly as
     * passed, without calling getApplicationContext on it.
     */
    public static synchronized EmergeSDK getInstance(Context context) {
        if (instance == null) {
            instance = new EmergeSDK();
            applicationContext = context;
        }
        return instance;
    }

    public static Context getApplicationContext() { return applicationContext; }

    /**
     * BLUPAD is the type that routes to the Datecs singleton throughout this class.
     */
    public boolean isDeviceDatecs() { return deviceType == Device.types.BLUPAD; }

    /**
     * Only BLUPAD pushes the flag to Datecs; for EDGE or UNDEFINED the flag is just recorded,
     * since there is no default branch to throw.
     */
    public void enableErrorReporting(boolean enable) {
        errorReportingEnable = enable;
        switch(deviceType) {
            case EDGE: break;
            case BLUPAD: Datecs.getInstance(EmergeSDK.getApplicationContext()).setErrorReportingEnable(enable); break;
        }
    }

    public boolean isDeviceSubTypeBluPad5000(Context context) throws Exception {
        // The returned instance is discarded; the call makes sure the Datecs singleton exists
        // before its static deviceSubType field is read.
        Datecs.getInstance(context);
        return Datecs.deviceSubType == Device.subTypes.BLUPAD5000;
    }
    /**
     * Only EDGE and BLUPAD are accepted, so once a type is set it cannot be put back to UNDEFINED
     * through this method.
     */
    public void setDeviceType(Device.types type) throws Exception {
        switch (type) {
            case EDGE: case BLUPAD: deviceType = type; break;
            case UNDEFINED: default: throw new Exception("unknown device type");
        }
    }

    public boolean deviceSupportsPrint(Context context) throws Exception {
        // A Datecs BluPad 5000 counts as able to print by itself; in every other case the answer
        // comes from PrinterManager. Because of short-circuiting, the subtype check runs only when
        // the device is Datecs.
        return (isDeviceDatecs() && isDeviceSubTypeBluPad5000(context))?true:PrinterManager.getInstance(context).isPrinterEnabled();
    }

    /**
     * Uses the same test as deviceSupportsPrint to pick the target: a BluPad 5000 prints through
     * Datecs, and anything else prints through PrinterManager as a DPP350 printer type.
     */
    public Promise printReceipt(int pageWidth, long paymentId, String demoClean, Context context) throws Exception {
        if (!deviceSupportsPrint(context)) {
            throw new Exception("printing not supported!!!");
        } else if (isDeviceDatecs() && isDeviceSubTypeBluPad5000(context)) {
            return Datecs.getInstance(context).doPrintReceipt(pageWidth, paymentId, demoClean, context);
        } else {
            return PrinterManager.getInstance(context).printReceipt(Device.printerTypes.DPP350, pageWidth, paymentId, demoClean, context);
        }
    }

    public boolean isDeviceTypeSet() throws Exception {
        return deviceType != Device.types.UNDEFINED;
    }

    /**
     * EDGE always starts a new authentication. BLUPAD reuses any existing promise that is pending
     * or resolved: a first call stores promise P, a second call while P is pending returns P, and
     * only after P is rejected does a call start over. UNDEFINED throws nothing and returns
     * whatever authPromise holds, which may be null.
     */
    public Promise doAuth(Context context) throws Exception {
        switch(deviceType) {
            case EDGE: authPromise = Edge.getInstance(context).doAuth(); break;
            case BLUPAD: {
                if (authPromise != null) {
                    if (authPromise.isRejected()) {
                        authPromise = Datecs.getInstance(context).doAuth();
                    } else {
                        return authPromise;
                    }
                } else {
                    authPromise = Datecs.getInstance(context).doAuth();
                }
            }
            // The BLUPAD block has no break and falls through to here, where it just leaves the
            // switch.
            default: break;
        }
        return authPromise;
    }

    /**
     * Only EDGE accepts a signature image and progress callback; every other type throws.
     */
    public void signatureReturn(Context context, Bitmap image, TransactionProcessor.TransactionProgress cb) throws Exception {
        switch(deviceType) {
            case EDGE: Edge.getInstance(context).signatureReturn(image, cb); break;
            case BLUPAD: { throw new Exception("command not available for device device"); }
            default: throw new Exception("unknown device type");
        }
    }
    public Promise doDeviceConfig(Context context, Transaction transaction) throws Exception {
        switch(deviceType) {
            case EDGE: { throw new Exception("command not available for device device"); }
            // The refund flag is taken from the transaction, and the cached auth promise is
            // cleared before the call.
            case BLUPAD: { authPromise = null; return Datecs.getInstance(context).doDeviceConfig(context, transaction.isRefund()); }
            default: throw new Exception("unknown device type");
        }
    }
    public Promise doCardTransaction(Context context, Transaction transaction, String strCustomerEmail, String strCustomerPhone,String strCustomerName, boolean keyed) throws Exception {
        switch(deviceType) {
            // The keyed flag is passed only on the BLUPAD path; EDGE takes no such argument.
            case EDGE: return Edge.getInstance(context).doCardTransaction(transaction, strCustomerEmail, strCustomerPhone,strCustomerName);
            case BLUPAD: { authPromise = null; return Datecs.getInstance(context).doCardTransaction(transaction, strCustomerEmail, strCustomerPhone, strCustomerName, keyed); }
            default: throw new Exception("unknown device type");
        }
    }
    /**
     * No device type supports this, so every branch throws.
     */
    public Promise doFirmwareUpdate(Context context) throws Exception {
        switch(deviceType) {
            case EDGE: { throw new Exception("unavailable for device type"); }
            case BLUPAD: { throw new Exception("unavailable for device type"); }
            default: throw new Exception("unknown device type");
        }
    }

    public Promise openSession(Context context, onPinpadDisconnectIf opdi) throws Exception {
        switch(deviceType) {
            case EDGE: return Edge.getInstance(context).openSession();
            // The disconnect listener is handed only to Datecs.
            case BLUPAD: return Datecs.getInstance(context).openSession(opdi);
            default: throw new Exception("unknown device type");
        }
    }

    public void doDeviceSelect(Context context, AbstractConnector connector) throws Exception {
        switch(deviceType) {
            case EDGE: throw new Exception("unknown command for device");
            // Only Datecs takes a connector for device selection.
            case BLUPAD: Datecs.getInstance(context).doDeviceSelect(connector); break;
            default: throw new Exception("unknown device type");
        }
    }

    public Boolean closeSession(Context context) throws Exception {
        switch(deviceType) {
            case EDGE: return Edge.getInstance(context).closeSession();
            case BLUPAD: return Datecs.getInstance(context).closeSession();
            default: throw new Exception("unknown device type");
        }
    }

    /**
     * Cancel is available only on BLUPAD; EDGE throws rather than returning false.
     */
    public boolean doCardTransactionCancel(Context context) throws Exception {
        switch(deviceType) {
            case EDGE: throw new Exception("unavailable for device type");
            case BLUPAD: return Datecs.getInstance(context).doCardTransactionCancel();
            default: throw new Exception("unknown device type");
        }
    }

    public Boolean isSessionOpen(Context context) throws Exception {
        switch(deviceType) {
            case EDGE: return Edge.getInstance(context).isSessionOpen();
            case BLUPAD: return Datecs.getInstance(context).isSessionOpen();
            default: throw new Exception("unknown device type");
        }
    }
    /**
     * This method and the other static version accessors below use the context stored by
     * getInstance, not a caller's context, and work only for EDGE.
     */
    public static void setFwVersion(String fwVersion) throws Exception {
        switch(deviceType) {
            case EDGE: Edge.getInstance(applicationContext).setFwVersion(fwVersion); break;
            case BLUPAD: throw new Exception("unavailable to device type");
            default: throw new Exception("unknown device type");
        }
    }

    public static void setHwVersion(String hwVersion) throws Exception {
        switch(deviceType) {
            case EDGE: Edge.getInstance(applicationContext).setHwVersion(hwVersion); break;
            case BLUPAD: throw new Exception("unavailable to device type");
            default: throw new Exception("unknown device type");
        }
    }
    public static String getFwVersion() throws Exception {
        switch(deviceType) {
            case EDGE: return Edge.getInstance(applicationContext).getFwVersion();
            case BLUPAD: throw new Exception("unavailable to device type");
            default: throw new Exception("unknown device type");
        }
    }

    public static String getHwVersion() throws Exception {
        switch(deviceType) {
            case EDGE: return Edge.getInstance(applicationContext).getHwVersion();
            case BLUPAD: throw new Exception("unavailable to device type");
            default: throw new Exception("unknown device type");
        }
    }

    /**
     * Shows a selection list on the Edge device; items and defaultItem are passed on unchanged.
     */
    public void listSelection(Context context, String[] items, int defaultItem, TransactionProcessor.TransactionProgress cb) throws Exception{
        switch(deviceType) {
            case EDGE: Edge.getInstance(context).listSelection(items, defaultItem, cb); break;
            case BLUPAD: throw new Exception("unavailable to device type");
            default: throw new Exception("unknown device type");
        }
    }

    /**
     * Does not depend on deviceType; Shared runs the SOAP login together with the user-detail and
     * BIN fetches.
     */
    public Promise login(String username, String password,Context context) {
        return Shared.getInstance(context).login(username, password);
    }
    public Promise getTransactionDetail(Context context, long _paymentID, String _headerToken) {
        return SoapSDKBase.getTransactionDetail(_paymentID, _headerToken,context);
    }
    public Promise setTransactionSignature(Context context,long _paymentID, String _signature) {
        return SoapSDKBase.setTransactionSignature(_paymentID, _signature,context);
    }
    public Promise doCNPPurchase(Context context,Transaction t, String strCustomerEmail, String strCustomerPhone, String strCustomerName) {
        // The Edge instance is fetched and discarded so the singleton exists; the context itself
        // is not passed to the SOAP call.
        Edge.getInstance(context);
        return SoapSDKBase.PerformCNPPurchase(t, strCustomerEmail, strCustomerPhone, strCustomerName);
    }

    //WI SP GIFT CARD
    public Promise PerformWiCodeRedeem(Context context, Transaction t, String upc) {
        return SoapSDKBase.PerformWiCodeRedeem(t, upc);
    }

    public Promise ConfirmWiCodeRedeem(Context context, Transaction t, String xml) {
        // As in doCNPPurchase, the Edge singleton is touched before the SOAP confirmation, which
        // takes only the transaction and XML.
        Edge.getInstance(context);
        return SoapSDKBase.ConfirmWiCodeRedeem(t, xml);
    }
}
