/*
 * Coordinates an audio-interface adapter through a chain of asynchronous steps. openSession raises
 * the music volume and opens the session; doAuth opens a session and then runs an AuthProcessor;
 * doCardTransaction gives a TransactionProcessor a deferred to settle. Every step shares one
 * lazily created EMAudioInterfaceManager, and most steps install their own processor as the
 * manager's current one before using it. A static currentState, checked by bouncer, decides
 * whether a step may start, and each step reports through a TimedDeferred whose promise the caller
 * gets back. The class is a process-wide singleton, and its static context, state and version
 * fields are shared by every caller.
 */
package com.belrirex.sdk.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;

import com.belrirex.sdk.VariableManager;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceException;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceManager;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceProcessor;
import com.belrirex.sdk.callbacks.AuthDoneCallback;
import com.belrirex.sdk.callbacks.AuthProgressCallback;
import com.belrirex.sdk.callbacks.GetFirmwareBlobDoneCallback;
import com.belrirex.sdk.callbacks.GetFirmwareBlobProgressCallback;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.edge.processors.AuthProcessor;
import com.belrirex.sdk.edge.processors.FirmwareUpdateProcessor;
import com.belrirex.sdk.edge.processors.TransactionProcessor;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.helper.SoapHelper;
import com.belrirex.sdk.helper.TimeoutHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferred;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * The entry point to all of the firmware functions.
 * This Edge class is a singleton that will start the processes that are required to handle various
 * tasks. Most functions return a promise that is settled by the internal callbacks that are used.
 */
public class Edge {

    //Audio Interface members
    final private String CONTEXT_NAME = "[Edge]";
    /**
     * Created on first use by openSession, closeSession or isSessionOpen, then reused, so every
     * processor built later talks to the same manager.
     */
    public EMAudioInterfaceManager interfaceManager = null;

    //Batt fields
    public static String BATTERY_BROADCAST_FILTER = "battery_information";
    public static String BATTERY_LEVEL = "battery_level";
    public static String BATTERY_CHARGING = "battery_charge_status";
    public int bat_level = 0;
    public int bat_stat = 2;

    //Static member to make this a singleton
    private static Edge instance;
    private static Context applicationContext;
    /**
     * Shared across the process and starts in STANDBY. bouncer only reads it; it changes through
     * setState, closeSession and the auth failure paths in doAuth.
     */
    private static Device.state currentState = Device.state.STANDBY;
    /**
     * Filled by openSession from the manager's getVersion when a new session is opened, or by
     * setFwVersion.
     */
    private static String mVersion;
    private static String mHVersion;
    /**
     * Holds the deferred from the most recent doAuth call, so other code can reach the auth result
     * still in progress.
     */
    public TimedDeferred authDeferred;
    public static final int minLevel = 10;
    public static final int warningLevel = 20;
    public static final int minFastPINFW = 249;

    //Various processors
    private FirmwareUpdateProcessor firmwareUpdateProcessor;
    private EMAudioInterfaceProcessor genericProcessor;
    private AuthProcessor authProcessor;
    /**
     * Set by doCardTransaction. listSelection, signatureReturn and TransactionComplete call into
     * it, so they need a card transaction to have been started first.
     */
    public TransactionProcessor transactionProcessor;


    public static void setApplicationContext(Context context) {
        // Keeps the application-level context rather than the component that was passed in,
        // because the field is static and outlives any single screen.
        applicationContext = context.getApplicationContext();
    }
    public static Context getApplicationContext() {
        return applicationContext;
    }


    public static Device.state getState(){
        return currentState;
    }

    public static void setState(Device.state setting){
        currentState = setting;
    }

    /**
     * The purpose of this method is to prevent calling a method when the current state is out of sequence with what it
     * should be.  You can not, for example, attempt authentication without a session open.  This bouncer will look
     * at the current state to determine whether or not to fire the promise for the next step.  Bouncer is used in
     * each of the functions, openSession, doAuth, doCardTransaction.
     * CLOSESESSION is always allowed, you can always try and close a session if you fail something.
     * @param requestState - the new state proposed by the current request.
     * @return true if the proposed state is acceptable, false if not.
     */
    public static boolean bouncer(Device.state requestState) {
        // Only reads currentState and never changes it. For example, with currentState AUTH a CARD
        // request returns true, but with currentState OPENSESSION a CARD request returns false. An
        // OPENSESSION request is allowed from STANDBY, LOGIN, OPENSESSION, AUTH or FIRMWARE. An
        // AUTH request needs OPENSESSION, AUTH or FIRMWARE. A STANDBY request is always refused.
        switch(requestState){
            case STANDBY:
                return false;
            case LOGIN:
                return true;
            case OPENSESSION:
                if(currentState == Device.state.LOGIN || currentState == Device.state.OPENSESSION ||
                        currentState == Device.state.AUTH || currentState == Device.state.FIRMWARE || currentState == Device.state.STANDBY){
                    return true;
                }
                else {
                    return false;
                }
            case AUTH:
                if(currentState == Device.state.OPENSESSION || currentState == Device.state.AUTH || currentState == Device.state.FIRMWARE){
                    return true;
                }
                else {
                    return false;
                }
            case CARD:
                if(currentState != Device.state.AUTH){
                    return false;
                }
                else {
                    return true;
                }
            case CLOSESESSION:
                return true;
        }
        // Reached by any state value that no case above returns for.
        return false;
    }

    //Singleton
    private Edge(Context context){
        applicationContext = context.getApplicationContext();
        // Runs only when the singleton is first built, so the database is initialised once per
        // process.
        VariableManager.initDatabase(applicationContext);
    }

    public static synchronized Edge getInstance(Context context){
        if(instance == null){
            // The context passed in is reduced to its application context both here and in the
            // constructor.
            instance = new Edge(context.getApplicationContext());
        } else{
            // Later calls don't rebuild the instance; they only refresh the shared static context
            // with the caller's application context.
            instance.applicationContext = context.getApplicationContext();
        }
        return instance;
    }

    //Attempt to set the music stream to its minimum volume
    public Promise minVolume () {
        // -1 can never be a real stream volume, so the first pass of the loop below always reaches
        // the set branch rather than the no-change branch.
        int lastVolume = -1;
        LoggerHelper.logInfo(Edge.class.toString(), "setting max volume");
        TimedDeferred deferred = new TimedDeferred( TimeoutHelper.getMaxVolTimeout(applicationContext),"maxvol");
        Promise promise = deferred.promise();
        Boolean loopBreak = false;

        AudioManager audioManager = (AudioManager) applicationContext.getSystemService( Context.AUDIO_SERVICE );

        try {
            // This sits inside the main try, so a device that refuses a ringer-mode change rejects
            // the promise here, whereas maxVolume tolerates that.
            audioManager.setRingerMode( AudioManager.RINGER_MODE_NORMAL );

            // Ends when the volume reaches 0 or when a set leaves the volume where it was. For
            // example, at volume 7 the loop sets 0 and records 7; on the next pass it reads 0 and
            // stops.
            while( !loopBreak ) {
                final int desiredVolume = 0; //send to min
                int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

                if( currentVolume <= desiredVolume ) {
                    loopBreak = true;
                } else if( lastVolume == currentVolume ) {

                    //---volume did not change; nudge it once and stop---
                    audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
                    loopBreak = true;


                } else {

                    audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, desiredVolume, 0 );

                    lastVolume = currentVolume;
                }
            }

            LoggerHelper.logInfo(Edge.class.toString(), "max volume set successfully");
            // Resolves whether the loop ended at the target or on the no-change branch; only an
            // exception rejects.
            deferred.resolve( "Max Volume set" );
        } catch( Exception exception ) {
            deferred.reject( "Failed to set volume with exception " + exception.toString() );
        }

        return promise;
    }

    public Promise maxVolume () {
        // -1 cannot match a real volume, so the first pass always tries setStreamVolume before the
        // no-change check can fire.
        int lastVolume = -1;
        LoggerHelper.logInfo(Edge.class.toString(), "setting max volume");
        TimedDeferred deferred = new TimedDeferred( TimeoutHelper.getMaxVolTimeout(applicationContext),"maxvol");
        Promise promise = deferred.promise();
        Boolean loopBreak = false;

        AudioManager audioManager = (AudioManager) applicationContext.getSystemService( Context.AUDIO_SERVICE );

        try {
            // Failure is swallowed on purpose so that devices which block ringer changes still get
            // their volume raised.
            audioManager.setRingerMode( AudioManager.RINGER_MODE_NORMAL );
        } catch( Exception e ) {
            //---Some devices wont allow us to do this, but at least well raise the volume for now---
        }

        try {
            final int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            while( !loopBreak ) {
                // Works out to maxVolume itself: with a maximum of 15 this is 1500 / 100 = 15.
                final int desiredVolume = ( maxVolume * 100  ) / 100;
                int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

                // For example, with a maximum of 15 and a current volume of 5, the first pass sets
                // 15 and records 5. The next pass reads 15 and stops. If the device kept it at 5,
                // the next pass would match lastVolume, nudge the volume up one step with the
                // system UI shown, and stop.
                if( currentVolume >= desiredVolume ) {
                    loopBreak = true;
                } else if( lastVolume == currentVolume ) {

                    //---volume did not change; nudge it once and stop---
                    audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
                    loopBreak = true;
                } else {

                    audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, maxVolume, 0 );

                    lastVolume = currentVolume;
                }
            }

            LoggerHelper.logInfo(Edge.class.toString(), "max volume set successfully");
            // Resolves even when the stream was left below maximum by the no-change branch; only
            // an exception rejects.
            deferred.resolve( "Max Volume set" );
        } catch( Exception exception ) {
            deferred.reject( "Failed to set volume with exception " + exception.toString() );
        }

        return promise;
    }

    /**
     * The clients has called openSession() which will try to open the audio session with the adapter.
     * If the session is already open the promise resolves immediately; otherwise the volume is raised
     * and the session is opened with the driver configuration. On failure the promise is rejected.
     * @return
     */
    public Promise openSession() throws EMAudioInterfaceException {

        // The TimedDeferred itself is returned as the promise, so callers see both the rejection
        // for a wrong state and the later outcome of the open.
        final TimedDeferred openDef = new TimedDeferred(TimeoutHelper.getOpenSessionTimeout(applicationContext),"Opening Device Session");

        if(!bouncer(Device.state.OPENSESSION)){
            openDef.reject("openSession not complete, wrong state. Have you logged in?");
            return openDef;
        }

        LoggerHelper.logInfo(Edge.class.toString(), "Opening Session");

        if(interfaceManager == null){
            interfaceManager = new EMAudioInterfaceManager(applicationContext);
        }
        // A fresh generic processor is installed on every call, replacing whatever processor, for
        // example auth or transaction, the shared manager held.
        genericProcessor = new EMAudioInterfaceProcessor(interfaceManager);
        interfaceManager.setCurrentProcessor(genericProcessor);


        if(interfaceManager.isSessionOpen()){
            openDef.resolve("Session Already Open");
        }
        else{
            // The assignment inside the log call stores the adapter version in mVersion as a side
            // effect.
            LoggerHelper.logWarn(CONTEXT_NAME, mVersion = interfaceManager.getVersion());
            maxVolume().done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    try{
                        Bundle config = buildDriverConfig();
                        // Hands openDef to the processor; on this path this method does not settle
                        // openDef itself except when building the config or opening throws.
                        genericProcessor.openSession(config, openDef);
                    }
                    catch(EMAudioInterfaceException ex){
                        openDef.reject("Fatal audio error. Is adapter plugged in?");
                    }
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    LoggerHelper.logInfo(Edge.class.toString(), "failed to set max volume");
                    openDef.reject("Could not set volume");
                }
            });
        }

        return openDef;
    }

    /**
     * This method builds a bundle of configuration data from the stored comms config.
     * Boolean values are stored as booleans, non-zero integers as ints; anything else is skipped.
     * @return
     */
    public static Bundle buildDriverConfig(){
        Bundle driverConfig = new Bundle();
        String debugDump = "";

        // Values come back as strings, so each one is classified below by its text.
        Map<String, String> commsConfig = PersistentHelper.getCommsConfig(applicationContext);

        for(Map.Entry<String, String> entry:commsConfig.entrySet()) {

            String value = entry.getValue();
            int numberValue = 0;
            final boolean alreadyBool = entry.getKey().equals("TxWavEnabledBool");
            boolean boolValue;


            // Only the exact lowercase strings true and false count as booleans. For example,
            // "TRUE" goes on to parseInt, fails, and is skipped.
            if (!"true".equals(value) && !"false".equals(value)) {
                try {
                    // A null value also lands in the NumberFormatException branch and is skipped.
                    numberValue = Integer.parseInt(value);

                    // Zero values are left out of the bundle, so "0" is dropped while "12" becomes
                    // the int 12.
                    if (numberValue != 0) {
                        driverConfig.putInt(entry.getKey(), numberValue);
                        debugDump += entry.getKey() + " : " + value + "\r\n";
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
            } else {
                boolValue = Boolean.parseBoolean(value);
                driverConfig.putBoolean(entry.getKey(), boolValue);
                debugDump += entry.getKey() + " : " + value + "\r\n";
            }
        }

        return driverConfig;
    }

    public void setFwVersion(String ver){
        mVersion = ver;
    }

    public void setHwVersion(String ver){
        mHVersion = ver;
    }

    public String getFwVersion(){
        return mVersion;
    }

    public String getHwVersion(){
        return mHVersion;
    }

    public Boolean closeSession(){
        // The state is reset to STANDBY before closing is attempted, so it is reset even if the
        // manager reports failure.
        currentState = Device.state.STANDBY;
        // Creates the manager if needed so that closing never dereferences null, even before any
        // session was opened.
        if(interfaceManager == null){
            interfaceManager = new EMAudioInterfaceManager(applicationContext);
        }
        return interfaceManager.closeSession();
    }

    public Boolean isSessionOpen(){
        if(interfaceManager == null){
            interfaceManager = new EMAudioInterfaceManager(applicationContext);
        }
        return interfaceManager.isSessionOpen();
    }

    /**
     * Opens a session and authenticates the device.
     * @return the Promise
     */
    public Promise doAuth() throws EMAudioInterfaceException{
        // This local deliberately shadows the field so the inner callbacks settle this call's
        // deferred; the field is also pointed at it for outside access.
        final TimedDeferred authDeferred = new TimedDeferred(TimeoutHelper.getEdgeAuthTimeout(applicationContext), "Device Authentication");
        this.authDeferred = authDeferred;
        LoggerHelper.logInfo(Edge.class.toString(), "Beginning Auth");
        LoggerHelper.logInfo(Edge.class.toString(), "session - auth timeout is:" + TimeoutHelper.getEdgeAuthTimeout(applicationContext));

        // openSession can also throw EMAudioInterfaceException synchronously, and that propagates
        // to the caller of doAuth.
        openSession().done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                authDeferred.notify("Session Open");

                // Checked only after the session has opened. A refusal forces the state to
                // OPENSESSION, rejects with a FAIL AuthResponse and closes the session.
                if(!bouncer(Device.state.AUTH)){
                    currentState = Device.state.OPENSESSION;
                    authDeferred.reject(new AuthProcessor.AuthResponse(Device.DeviceResponse.FAIL, "Auth not complete, wrong state"));
                    interfaceManager.closeSession();
                    return;
                }

                // Replaces the generic processor that openSession installed, so the manager now
                // routes to authentication.
                authProcessor = new AuthProcessor(interfaceManager);
                interfaceManager.setCurrentProcessor(authProcessor);

                try {
                    authProcessor.doAuth().done(new AuthDoneCallback() {
                        @Override
                        public void onDone(AuthProcessor.AuthResponse result) {
                            authDeferred.resolve(result);
                        }
                    }).progress(new AuthProgressCallback() {
                        @Override
                        public void onProgress(AuthProcessor.AuthResponse progress) {

                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            LoggerHelper.logInfo(Edge.class.toString(), "session - failed on 43");
                            // The exact class is compared, so only plain AuthResponse failures are
                            // inspected. A session timeout leaves currentState at AUTH, which a
                            // later AUTH or CARD request to bouncer accepts.
                            if (result.getClass().equals(AuthProcessor.AuthResponse.class)) {
                                AuthProcessor.AuthResponse authResponse = (AuthProcessor.AuthResponse) result;
                                if (authResponse.responseCode.equals(Device.DeviceResponse.FAIL_SESSION_TIMEOUT)) {
                                    currentState = Device.state.AUTH;
                                }
                            }
                            LoggerHelper.logInfo(Edge.class.toString(), result.toString());
                            authDeferred.reject(result);
                            // Every auth failure closes the session after rejecting, so a retry
                            // has to go through openSession again.
                            interfaceManager.closeSession();
                        }
                    });

                    authDeferred.promise();
                }
                catch(EMAudioInterfaceException ex){
                    authDeferred.reject(new AuthProcessor.AuthResponse(Device.DeviceResponse.FAIL, "Audio Interface Exception " + ex.toString()));
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                // A failed open passes the open's reason straight through and closes the session.
                authDeferred.reject(result);
                interfaceManager.closeSession();
            }
        });

        return authDeferred.promise();
    }

    /**
     * Initializes the card transaction. The device must be authenticated first.
     * @param trx - The transaction object - see the object description
     * @param txv - passed on to the TransactionProcessor.
     * @param pie - passed on to the TransactionProcessor.
     * @param fdv - passed on to the TransactionProcessor.
     * @return a promise for the card transaction; rejected if the state is wrong.
     * @throws EMAudioInterfaceException
     */
    public Promise doCardTransaction(Transaction trx, String txv, String pie, String fdv) throws EMAudioInterfaceException{
        final TimedDeferred cardDeferred = new TimedDeferred(TimeoutHelper.getDoCardTimeout(applicationContext),"doCardTransaction");
        Promise promise = cardDeferred.promise();

        // Only an AUTH state passes. A refusal rejects at once, and the caller still gets the
        // promise.
        if(!bouncer(Device.state.CARD)){
            LoggerHelper.logInfo(Edge.class.toString(), "Bad state");
            cardDeferred.reject("Card trx not started, wrong state");

        }
        else{

            LoggerHelper.logInfo(Edge.class.toString(), "Going to do card transaction");
            // The transaction processor is kept in a field so that listSelection, signatureReturn
            // and TransactionComplete can feed it later.
            transactionProcessor = new TransactionProcessor(interfaceManager, trx, txv, pie, fdv);
            interfaceManager.setCurrentProcessor(transactionProcessor);
            // The processor is handed cardDeferred; this method settles it only on the wrong-state
            // path.
            transactionProcessor.doWaitForCard(cardDeferred);

        }

        return promise;
    }

    public void listSelection(String[] LangArray, int index, TransactionProcessor.TransactionProgress callback){
         transactionProcessor.setData(callback, LangArray, index);
    }

    public void signatureReturn(Bitmap image, TransactionProcessor.TransactionProgress callback){

        // Tags the callback as a signature reply before the image bytes are attached.
        callback.id = TransactionProcessor.TransactionProgress.IDe.SIGNATURE;

        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        // Encodes at quality 100, the highest JPEG quality.
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteOutput);

        byte[] byteArray = byteOutput.toByteArray();

        try {
            byteOutput.close();
        } catch (Exception e) {
            //closing a ByteArrayOutputStream has no effect
        }

        transactionProcessor.setData(callback, byteArray);
        // The bitmap is recycled after encoding, so the caller must not draw or reuse the image
        // after this call.
        image.recycle();
    }

    public void TransactionComplete(){
        // Relies on transactionProcessor having been created by doCardTransaction.
        transactionProcessor.TransactionSuccessful();
    }

    /**
     * Activate the device through the current AuthProcessor.
     * @param supervisor_password - The password sent with the activation request.
     * @return
     */
    public Promise activate(String supervisor_password){
        // Uses authProcessor from the latest doAuth or firmware update, so activation has to
        // follow authentication.
        TimedDeferred activationDef = new TimedDeferred(TimeoutHelper.getActivateTimeout(applicationContext), "activate");
        LoggerHelper.logInfo(CONTEXT_NAME, "Activation return!");

        // A plain deferred is given to the auth processor, and its events are relayed into the
        // timed activationDef returned to the caller.
        Deferred deferred = new DeferredObject();
        authProcessor.doActivation(supervisor_password, deferred);

        // The callbacks are registered after doActivation starts. A jdeferred promise that is
        // already settled still runs later done or fail callbacks, but earlier progress events are
        // not replayed.
        deferred.progress(new AuthProgressCallback() {
            @Override
            public void onProgress(AuthProcessor.AuthResponse progress) {
                activationDef.notify(progress);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                LoggerHelper.logInfo(CONTEXT_NAME, "Failed Activation  " + result.toString());
                activationDef.reject(result);
            }
        }).done(new AuthDoneCallback() {
            @Override
            public void onDone(AuthProcessor.AuthResponse result) {
                activationDef.resolve(result);

            }
        });

        return activationDef.promise();
    }

    /**
     * Handles the firmware update sequence of events.
     * Downloads the firmware blob for the file id in the response, then authenticates again
     * and resolves with the firmware update response.
     */
    private void proceedWithFirmwareUpdate(AuthProcessor.AuthResponse cardData, final DeferredObject deferredObject){

        // The file id from the auth response picks which firmware blob to download.
        final String fileID = String.valueOf(cardData.response.fileId);

        // Installed as the manager's current processor so that blob download traffic reaches it.
        firmwareUpdateProcessor = new FirmwareUpdateProcessor(interfaceManager);
        interfaceManager.setCurrentProcessor(firmwareUpdateProcessor);

        firmwareUpdateProcessor.getFirmwareBlob(fileID)
                .done(new GetFirmwareBlobDoneCallback() {
                    @Override
                    public void onDone(final FirmwareUpdateProcessor.FirmwareUpdateResponse result) {

                        try {
                            // This auth processor is replaced again inside doAuth, because doAuth
                            // first opens a session and then creates its own AuthProcessor.
                            authProcessor = new AuthProcessor(interfaceManager);
                            interfaceManager.setCurrentProcessor(authProcessor);

                            // Authenticates again after the download. A successful auth resolves
                            // with the firmware blob result rather than the auth response.
                            doAuth().done(new AuthDoneCallback() {
                                @Override
                                public void onDone(AuthProcessor.AuthResponse authResponse) {
                                    deferredObject.resolve(result);
                                }
                            }).fail(new FailCallback() {
                                @Override
                                public void onFail(Object result) {
                                    deferredObject.reject(result);
                                }
                            });
                        } catch (Exception e) {
                            // Any exception thrown while starting the auth, including from
                            // openSession, becomes a single fixed rejection message.
                            deferredObject.reject("exception in auth");
                        }

                    }
                })

                .progress(new GetFirmwareBlobProgressCallback() {
                    @Override
                    public void onProgress(FirmwareUpdateProcessor.FirmwareUpdateProgress progress) {
                        // Download progress is passed straight through to the caller's deferred.
                        deferredObject.notify(progress);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        deferredObject.reject(result);
                    }
                });
    }

    private void processFirmwareAuthResponse(AuthProcessor.AuthResponse authResponse, final DeferredObject deferredObject){

        // SUCCESS means no firmware is needed and resolves with a synthesized response with code
        // "00". Both pending update codes start the download-and-reauth path. Any other code
        // rejects, including the response description.
        switch (SoapHelper.parseResponse(authResponse.response.responseCode)){
            case SUCCESS:
                FirmwareUpdateProcessor.FirmwareUpdateResponse response = new FirmwareUpdateProcessor.FirmwareUpdateResponse(Device.DeviceResponse.SUCCESS);
                response.setResponse("00", "No update required");
                deferredObject.resolve(response);
                break;
            case UPDATE_PENDING:
            case URGENT_UPDATE_PENDING:
                proceedWithFirmwareUpdate(authResponse, deferredObject);
                break;
            default:
                deferredObject.reject("Bad response " + authResponse.response.responseDesc);
                break;
        }
    }
}
