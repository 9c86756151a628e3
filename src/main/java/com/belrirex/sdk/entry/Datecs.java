/*
 * Drives a Datecs pinpad through its session: pick a connector, initialise the device on a worker
 * thread, download EMV configuration and load it, then pass authentication, card transactions and
 * receipt printing to shared static processors. Each long step returns the promise of a
 * TimedNDeferred, which rejects itself on a timer if the worker never settles it. One static state
 * value records progress: SELECT after doDeviceSelect, OPENSESSION after init, and LOGIN after a
 * disconnect. bouncer, getIsPaired and isSessionOpen read that value. Init must finish before
 * doAuth or doCardTransaction, because both read the devInfo that init fills.
 */
package com.belrirex.sdk.entry;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.FensaLio.WebServices.AppWS.appGetDeviceConfigResponse;
import com.FensaLio.WebServices.AppWS.configFile;
import com.datecs.barcode.Barcode;
import com.datecs.pinpad.DeviceInfo;
import com.datecs.pinpad.EMV2Info;
import com.datecs.pinpad.HardwareInfo;
import com.datecs.pinpad.Pinpad;
import com.datecs.pinpad.PinpadException;
import com.belrirex.sdk.callbacks.ProcessConfigsDoneCallback;
import com.belrirex.sdk.database.RealmDataHelper;
import com.belrirex.sdk.database.objects.DeviceConfigE;
import com.belrirex.sdk.datatypes.DeviceConfig;
import com.belrirex.sdk.datatypes.DeviceConfigVersion;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.datecs.connectivity.AbstractConnector;
import com.belrirex.sdk.datecs.manager.PinpadManager;
import com.belrirex.sdk.datecs.processor.DatecsAuthProcessor;
import com.belrirex.sdk.datecs.processor.PrintProcessor;
import com.belrirex.sdk.datecs.processor.TransProcessor;
import com.belrirex.sdk.datecs.processor.messages.DeviceInitProgressReturn;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.interfaces.onPinpadDisconnectIf;
import com.belrirex.sdk.jdeferredext.TimedNDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class Datecs implements onPinpadDisconnectIf {

    //region Singleton Init
    private  static Datecs instance;
    /**
     * Set once, from the context given to the first getInstance call; contexts passed to later
     * calls are ignored. Used only to send the disconnect broadcast.
     */
    Context context;
    /**
     * Same as getInstance.
     */
    public static Datecs getEdge(Context ctx){
        return Datecs.getInstance(ctx);
    }
    /**
     * Synchronised so that two threads cannot both see null and each build an instance.
     */
    public static synchronized Datecs getInstance(Context ctx)
    {
        if (instance == null) {
            instance = new Datecs();
            instance.context = ctx;
        }
        return instance;
    }

    /**
     * Action strings for broadcasts; onPinpadDisconnect sends INTENT_PINPAD_DISCONNECT through the
     * stored context.
     */
    public final static String INTENT_PINPAD_CONN_FAILURE = "INTENT_PINPAD_CONN_FAILURE";
    public final static String INTENT_PINPAD_DISCONNECT = "INTENT_PINPAD_DISCONNECT";
    private static boolean isPaired = false;

    // endregion


    public interface PinpadRunnable {
        /**
         * Work that runAsync runs on a new thread, given the pinpad current when that thread
         * starts. runAsync catches and prints an IOException thrown here, so it never reaches the
         * caller.
         */
        void run(Pinpad pinpad) throws IOException;
    }
    /**
     * Filled by doDeviceInit's worker and null until then. doAuth and doCardTransaction read it,
     * so init has to complete first.
     */
    public DeviceInfo devInfo;
    public DeviceInfo getDevInfo() {
        return devInfo;
    }
    /**
     * Battery and hardware data read during init; here it is only logged.
     */
    public HardwareInfo hwInfo;

    /**
     * Type keys of the stored configuration records, matched by configureDevice's switch. Because
     * they are final and set from literals, they are constants and can be used as case labels.
     */
    final String EMV_CONTACT_CONFIG = "EMV_CONTACT_CONFIG";
    final String EMV_CONTACT_REFUND_CONFIG = "EMV_CONTACT_REFUND_CONFIG";
    final String EMV_CONTACTLESS_CONFIG = "EMV_CONTACTLESS_CONFIG";
    final String EMV_CONTACTLESS_REFUND_CONFIG = "EMV_CONTACTLESS_REFUND_CONFIG";
    final String EMV_CONTACT_CAPK = "EMV_CONTACT_CAPK";
    final String EMV_CONTACTLESS_CAPK = "EMV_CONTACTLESS_CAPK";
    final String EMV_GENERAL_MESSAGE = "EMV_GENERAL_MESSAGE";

    /**
     * Static, so every session shares these processors and whatever state they keep.
     */
    static TransProcessor stransProcessor = new TransProcessor();
    static DatecsAuthProcessor sauthProcessor = new DatecsAuthProcessor();
    static PrintProcessor sprintProcessor = new PrintProcessor();

    /**
     * Chosen during init from the firmware name; stays UNDEFINED until init has read the
     * identification.
     */
    public static Device.subTypes deviceSubType = Device.subTypes.UNDEFINED;

    void log(String message){
        LoggerHelper.logInfo(getClass().getSimpleName(), message);
    }

    /**
     * Shared by the instance and the static getters. Worker threads, the disconnect callback and
     * callers of setState all write it.
     */
    private static Device.state currentState = Device.state.STANDBY;

    private Datecs(){

    }

    public void setErrorReportingEnable(boolean aIsEnable) {
        stransProcessor.setErrorReportingEnable(aIsEnable);
    }

    /**
     * Accepts only the two concrete models. UNDEFINED throws and leaves the current subtype as it
     * was.
     */
    public void setDeviceSubType(Device.subTypes device) throws Exception {
        switch(device){
            case BLUPAD50:
            case BLUPAD5000:
                Datecs.deviceSubType = device;
                break;
            default:
                throw new Exception("unknown device sub type");
        }
    }

    //region init device
    public void doDeviceSelect(AbstractConnector connector) throws IOException {
        // The connector has to be in place before any PinpadManager.pinpad() call. If init throws,
        // the state does not move to SELECT.
        PinpadManager.init(connector);
        currentState = Device.state.SELECT;
    }

    /**
     * Delegates to the shared print processor. The context parameter hides the instance field
     * here.
     */
    public Promise doPrintReceipt(int printerParams,
                          long transactionNumber,
                          String receipt,
                          Context context) throws IOException
    {
        return sprintProcessor.printReceipt(printerParams,transactionNumber,receipt,context);
    }


    /**
     * The listener is set on the calling thread before the worker starts, so a release during init
     * still reaches onPinPadDisconnected. I/O errors thrown inside the runnable reject this
     * deferred; other errors are caught and printed by runAsync and left to the 15000 ms timer.
     */
    public Promise doDeviceInit(final onPinpadDisconnectIf onPinPadDisconnected) {
        // If the worker neither resolves nor rejects within 15000 ms, the deferred rejects on its
        // own, so the caller always gets an outcome.
        final TimedNDeferred deferred = new TimedNDeferred(15000L, "Device init");

        log("*** Init Pinpad ***");

            Pinpad.setDebug(false);
            PinpadManager.pinpad().setPinpadListener(new Pinpad.PinpadListener() {
                @Override
                public void onPinpadRelease() {
                    // Detach current device
                    onPinPadDisconnected.onPinpadDisconnect();
                }
            });

            try {
                this.runAsync(new PinpadRunnable() {


                    @Override
                    public void run(Pinpad pinpad) throws IOException {
                        try {
                        log("Get device information");

                        // The identification read here drives the subtype choice below and is
                        // later sent with auth and card transactions.
                        devInfo = PinpadManager.pinpad().getIdentification();

                        log("  Device Type: " + devInfo.getDeviceType());
                        log("  Serial number: " + devInfo.getDeviceSerialNumber());
                        log("  CPU number: " + devInfo.getCPUSerialNumber());
                        log("  Firmware name: " + devInfo.getFirmwareName());
                        log("  Application name: " + devInfo.getApplicationName());
                        log("  Application version: " + devInfo.getApplicationVersion());
                        // the firmware name tells a BluPad 5000 apart from a BluPad 50
                        Pattern pattern = Pattern.compile("5000");
                        // find searches for a substring, so a firmware name with "5000" anywhere
                        // selects BLUPAD5000. A name lacking that exact run, for example one
                        // containing only "500", falls to BLUPAD50.
                        Matcher matcher = pattern.matcher(devInfo.getFirmwareName());
                        try{
                            if(matcher.find()){
                                Log.i("rjc","set to 5000");
                                setDeviceSubType(Device.subTypes.BLUPAD5000);
                            }else{
                                Log.i("rjc","set to 50");
                                setDeviceSubType(Device.subTypes.BLUPAD50);
                            }
                        }catch(Exception ex){
                            // A rejected subtype is only printed, and init carries on with the
                            // previous subtype.
                            ex.printStackTrace();
                        }


                        hwInfo = PinpadManager.pinpad().sysGetHardwareInfo();
                        log("  Battery Capacity: " + hwInfo.getCapacity());
                        log("  Battery Voltage: " + hwInfo.getVoltage());
                        log("Init display");
                        PinpadManager.initScreen(PinpadManager.pinpad());

                        log("Set time");
                        // Copies the phone's current local date and time to the pinpad clock.
                        PinpadManager.pinpad().sysSetDate(Calendar.getInstance());

                        log("Enable events");
                        PinpadManager.pinpad().sysEnableEvents(32);

                        // After init, barcode reads are only logged. A read failure rejects the
                        // init deferred, which by then has normally already resolved.
                        PinpadManager.pinpad().setBarcodeListener(new Pinpad.BarcodeListener() {
                            @Override
                            public void onBarcodeRead() {
                                try {
                                    Barcode bc = PinpadManager.pinpad().barGetBarcodeData();
                                    String strType = bc.getTypeString();
                                    String strValue = bc.getDataString();
                                    log("  Barcode: (" + strType + ") " + strValue);


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    deferred.reject(e);
                                }

                            }
                        });

                        // The state becomes OPENSESSION before the promise resolves, so code
                        // reacting to the promise already sees isSessionOpen true and bouncer
                        // allowing AUTH.
                        currentState = Device.state.OPENSESSION;
                        log("current state:" + String.valueOf(currentState));
                        deferred.resolve("success");
                        } catch (IOException e) {
                            // Rejecting first settles the caller's promise. The rethrow is then
                            // only printed by runAsync.
                            deferred.reject(e);
                            throw e;
                        }
                    }
                });
            } catch (Exception ie) {
                // Reached only if starting the worker fails. Errors inside the worker never come
                // here.
                deferred.reject(ie);
            }

        return deferred.promise();
    }

    /**
     * Decides which config types to download. A type is added if Realm has no record of it, or if
     * the remote version is greater than the stored one. For example, remote 3 against local 2 is
     * added; 2 against 2, or 2 against 3, is skipped. An empty remote list gives an empty result.
     */
    private ArrayList<String> getRequiredConfigFileTypes(Context context,List<DeviceConfigVersion> remoteFileVersions) throws Exception {
        try{
            ArrayList<String> requiredTypes = new ArrayList<>();
            ArrayList<DeviceConfigE> localConfigVersions = RealmDataHelper.retrieveDeviceConfigs(context);
            log("realm retrieved config files:" + localConfigVersions.toString());
            log("remote retrieved config file versions:" + remoteFileVersions.toString());
            for(DeviceConfigVersion remoteVersion:remoteFileVersions){
                // Looks the record up by type string; null means nothing of that type is stored
                // yet.
                DeviceConfigE localVersion = DeviceConfigE.findConfigTypeInList(localConfigVersions,remoteVersion.getType());
                if (localVersion != null){
                    if(remoteVersion.getVersion() > localVersion.getVersion()){
                        log("new version found on server (" + remoteVersion.getType() + ")");
                        requiredTypes.add(remoteVersion.getType());
                    }
                }else{
                    log("no match found, adding it (" + remoteVersion.getType() + ")");
                    requiredTypes.add(remoteVersion.getType());
                }
            }
            return requiredTypes;
        }catch(Exception ex){
            ex.printStackTrace();
            // Printed and rethrown so that doDeviceConfig rejects its deferred.
            throw ex;
        }
    }

    //region Configure
    void configureDevice(final Context ctx,final boolean isRefund, final TimedNDeferred deferred){
        // Runs on a worker and settles the deferred passed in by the caller. It walks every record
        // in Realm, not only the ones just downloaded, so files already stored are still compared
        // against what the device holds.
        log("configuring device");
        try {
            this.runAsync(new PinpadRunnable() {
                @Override
                public void run(Pinpad pinpad) throws IOException {
                    try {

                        PinpadManager.initScreen(pinpad);
                        // A wait screen stays up while files are pushed to the pinpad.
                        PinpadManager.showPleaseWaitDelay(pinpad);

                        // The shouldUpdateConfig and shouldUpdateCAPK checks below compare stored
                        // versions against these versions, which the device reports.
                        EMV2Info info = PinpadManager.pinpad().emv2GetInfo();
                        log("Terminal Config Version:" + Integer.toHexString(info.configurationVersion));
                        log("Contact Config Version:" + Integer.toHexString(info.contactConfigurationVersion));
                        log("Contact CAPK Version:" + Integer.toHexString(info.contactCAPKVersion));
                        log("Contactless Config Version:" + Integer.toHexString(info.contactlessConfigurationVersion));
                        log("Contactless CAPK Version:" + Integer.toHexString(info.contactlessCAPKVersion));

                        ArrayList<DeviceConfigE> localConfigFiles = RealmDataHelper.retrieveDeviceConfigs(ctx);
                        log("localConfigVersions:" + localConfigFiles);

                        if(isRefund){
                            log("it is refund");
                        }
                        // A record whose type matches no case, and EMV_GENERAL_MESSAGE, is passed
                        // over without any load.
                        for(DeviceConfigE localVersion:localConfigFiles){
                            log("switching for:" + localVersion.getType() + " " + localVersion.getVersion());
                            switch(localVersion.getType()){
                                case EMV_CONTACT_CONFIG:
                                    // Sale and refund contact configs both load through
                                    // emv2LoadContactConfiguration, so isRefund decides which of
                                    // the pair goes to the device. The contactless pair below
                                    // follows the same rule.
                                    if (!isRefund && DeviceConfigE.shouldUpdateConfig(isRefund,info.contactConfigurationVersion,localVersion.getVersion())){
                                        log("Loading new " + localVersion.getType() + " file version:" + Integer.toHexString(localVersion.getVersion()));
                                        PinpadManager.pinpad().emv2LoadContactConfiguration(localVersion.getConfigData());
                                    }
                                    break;
                                case EMV_CONTACT_REFUND_CONFIG:
                                    if (isRefund && DeviceConfigE.shouldUpdateConfig(isRefund, info.contactConfigurationVersion, localVersion.getVersion())) {
                                        log("Loading new " + localVersion.getType() + " file version:" + Integer.toHexString(localVersion.getVersion()));
                                        PinpadManager.pinpad().emv2LoadContactConfiguration(localVersion.getConfigData());
                                    }
                                    break;
                                case EMV_CONTACTLESS_CONFIG:
                                    if(!isRefund && DeviceConfigE.shouldUpdateConfig(isRefund,info.contactlessConfigurationVersion,localVersion.getVersion())){
                                        log("Loading new " + localVersion.getType() + " file version:" + Integer.toHexString(localVersion.getVersion()));
                                        PinpadManager.pinpad().emv2LoadContactlessConfiguration(localVersion.getConfigData());
                                    }
                                    break;
                                case EMV_CONTACTLESS_REFUND_CONFIG:
                                    if(isRefund && DeviceConfigE.shouldUpdateConfig(isRefund,info.contactlessConfigurationVersion,localVersion.getVersion())){
                                        log("Loading new " + localVersion.getType() + " file version:" + Integer.toHexString(localVersion.getVersion()));
                                        PinpadManager.pinpad().emv2LoadContactlessConfiguration(localVersion.getConfigData());
                                    }
                                    break;
                                case EMV_CONTACT_CAPK:
                                    // CAPKs are loaded whatever isRefund is.
                                    if(DeviceConfigE.shouldUpdateCAPK(info.contactCAPKVersion,localVersion.getVersion())){
                                        log("Loading new " + localVersion.getType() + " file version:" + Integer.toHexString(localVersion.getVersion()));
                                        PinpadManager.pinpad().emv2LoadContactCAPK(localVersion.getConfigData());
                                    }
                                    break;
                                case EMV_CONTACTLESS_CAPK:
                                    if(DeviceConfigE.shouldUpdateCAPK(info.contactlessCAPKVersion,localVersion.getVersion())){
                                        log("Loading new " + localVersion.getType() + " file version:" + Integer.toHexString(localVersion.getVersion()));
                                        PinpadManager.pinpad().emv2LoadContactlessCAPK(localVersion.getConfigData());
                                    }
                                    break;
                                case EMV_GENERAL_MESSAGE:
                                    // do nothing
                                    break;
                            }
                        }

                        // Resolves only after every record has been checked. An exception from any
                        // load rejects instead, and records after it are not loaded.
                        deferred.resolve("Success");

                    } catch (Exception e) {
                        deferred.reject(e);
                    }
                }
            });

        }catch(Exception ee){
            deferred.reject(ee);
        }
    }

    /**
     * Downloads config files that are missing or newer, stores them in Realm, then loads the
     * device through configureDevice. All of this runs under one 10000 ms deferred, which reports
     * progress through notify when downloading starts and when configuring starts.
     */
    public Promise doDeviceConfig(final Context ctx, final boolean isRefund){
        final TimedNDeferred deferred = new TimedNDeferred(10000L, "Device Config");

        try {
            ArrayList<String> requiredFileTypes =  getRequiredConfigFileTypes(ctx, sauthProcessor.getConfigVersions());
            deferred.notify(new DeviceInitProgressReturn(DeviceInitProgressReturn.ProgressMessageType.DEVICE_DOWNLOADING_CONFIGS));
            SoapSDKBase.getDeviceConfig(requiredFileTypes).done(new ProcessConfigsDoneCallback() {
                @Override
                public void onDone(appGetDeviceConfigResponse response) {
                    try {
                        // If the reply holds no files, Realm is left unchanged, but the device is
                        // still configured from what is already stored.
                        if (response.response.files.size() > 0) {
                            log("got files back");
                            ArrayList<configFile> configfiles  = new ArrayList<>(response.response.files);
                            ArrayList<DeviceConfig> cfiles = new ArrayList<>();
                            for (configFile file: configfiles){
                                // TransactionHelper turns each file's check string into bytes
                                // before the record is stored.
                                cfiles.add(new DeviceConfig(file.type,file.version,file.data, TransactionHelper.convertStringToByteArr(file.check)));
                            }
                            log("Updating realm with the following:" + cfiles.toString());
                            RealmDataHelper.updateDeviceConfigs(ctx,cfiles);
                        }

                        log("Configuring device");
                        deferred.notify(new DeviceInitProgressReturn(DeviceInitProgressReturn.ProgressMessageType.DEVICE_CONFIGURING_DEVICE));
                        // The same deferred is passed on, so configureDevice's outcome settles
                        // this method's promise.
                        configureDevice(ctx,isRefund,deferred);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deferred.reject(e);
                    }
                }
            })
            .fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    // A failed download rejects with the value the service failed with, and device
                    // configuration is skipped.
                    log("failed to get config files");
                    deferred.reject(result);
                }
            });
        }catch(Exception ee){
            // Covers failures while working out the required types or starting the request.
            ee.printStackTrace();
            deferred.reject(ee);
        }

        return deferred.promise();
    }


    //endregion

    private void runAsync(final PinpadRunnable r) throws Exception {
            // Each call starts its own thread. Nothing here puts calls in sequence, so overlapping
            // calls reach the pinpad concurrently.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The pinpad is fetched when the thread starts, not when runAsync is called.
                    Pinpad pinpad = PinpadManager.pinpad();
                    try {
                        r.run(pinpad);
                    } catch (PinpadException pe) {
                        pe.printStackTrace();
                        StringWriter errors = new StringWriter();
                        pe.printStackTrace(new PrintWriter(errors));
                        errors.toString();

                    } catch (IOException ie) {
                        ie.printStackTrace();
                    } catch(Exception eee){
                        eee.printStackTrace();
                    }
                }
            }).start();
    }


    public Promise openSession(onPinpadDisconnectIf opdi){
        // Same as doDeviceInit; the disconnect listener is passed straight through.
        return doDeviceInit(opdi);
    }

    public Promise doCardTransaction(final Transaction tr, String messageCategory, String messageType, String messageVersion, boolean debugMode) {
        // Sends the devInfo captured at init along with the transaction.
        return stransProcessor.doCardTransaction(tr, devInfo, messageCategory, messageType,messageVersion, debugMode);
    }

    public boolean doCardTransactionCancel(){
        // Returns the processor's answer to an external cancel request.
        return stransProcessor.performExternalCancelTransaction();
    }

    //endregion


    public Promise doAuth(){
        // Needs a finished init, because it reads the serial number from devInfo. The model string
        // sent is always "BluPad50".
        return sauthProcessor.doAuth(devInfo.getDeviceSerialNumber(),"BluPad50");
    }

    /**
     * Tells whether a step may start from currentState. CARD needs AUTH, and AUTH needs
     * OPENSESSION. CLOSESESSION, OPENSESSION, LOGIN and INIT always pass, while STANDBY and any
     * other requested state return false. For example, in OPENSESSION bouncer(AUTH) is true and
     * bouncer(CARD) is false.
     */
    public boolean bouncer(Device.state checkState){
        boolean result = false;
        switch(checkState){
            case STANDBY: break;
            case CARD: if(currentState == Device.state.AUTH) result = true; break;
            case AUTH: if(currentState == Device.state.OPENSESSION) result = true; break;
            case CLOSESESSION: result = true; break;
            case OPENSESSION: result = true; break;
            case LOGIN: result = true; break;
            case INIT: result = true; break;

        }
        return result;
    }

    public static boolean getIsPaired() {
        Log.i("getIsPaired:", currentState.toString());
        // Depends on currentState alone. It is true in SELECT, OPENSESSION, AUTH, CARD or CONFIG,
        // and false in STANDBY, LOGIN, INIT, FIRMWARE, CLOSESESSION and SESSIONTIMEOUT.
        return (currentState == Device.state.SELECT
                || currentState == Device.state.OPENSESSION
                || currentState == Device.state.AUTH
                || currentState == Device.state.CARD
                || currentState == Device.state.CONFIG);
    }

    public static void setIsPaired(boolean isPaired) {
        Datecs.isPaired = isPaired;
    }

    public Boolean isSessionOpen(){
        // Same states as getIsPaired except SELECT, because a device that is selected but not yet
        // initialised has no open session.
        return (currentState == Device.state.OPENSESSION
                || currentState == Device.state.AUTH
                || currentState == Device.state.CARD
                || currentState == Device.state.CONFIG);
    }

    public Boolean closeSession(){
        // Always returns true and leaves the state unchanged.
        return true;
    }

    public static Device.state getCurrentState() {
        return currentState;
    }
    public static void setState(Device.state state){
        // The only way to reach AUTH, CARD or CONFIG, since nothing else in this class sets those
        // states.
        currentState = state;
    }


    @Override
    public void onPinpadDisconnect() {
        // Does nothing while no instance exists. Otherwise it broadcasts the disconnect and drops
        // the state to LOGIN, after which getIsPaired and isSessionOpen both return false.
        Log.i("rjc","onPinpadDisconnect");
        if (instance != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(INTENT_PINPAD_DISCONNECT);
            instance.context.sendBroadcast(broadcastIntent);
            setState(Device.state.LOGIN);
        }
    }
}
