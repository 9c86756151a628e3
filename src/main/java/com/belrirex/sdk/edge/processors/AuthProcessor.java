/*
 * Runs an authentication handshake with an adapter device as a chain of request and reply packets,
 * and settles it through one jdeferred Deferred. doAuth, or doActivation, sets up the promise and
 * sends the first command. Each reply arrives in onPacketSuccess, is unpacked into an
 * AAdapterMessage, checked against the command ID the code is waiting for, and handed to the inner
 * EmergeHandshakeHelper. The helper's handler then sends the next command, or calls a SOAP web
 * service whose callback sends it. The outer authDeferred field is shared by both classes: any
 * step may reject it, the last step resolves it, and transport callbacks (retransmit timeouts,
 * session close, low battery) reject it while it is still pending.
 */
package com.belrirex.sdk.edge.processors;

import android.util.Base64;

import com.FensaLio.WebServices.AppWS.appActivateAdapterResponse;
import com.FensaLio.WebServices.AppWS.appGetDeviceAuthReqResponse;
import com.FensaLio.WebServices.AppWS.appGetDeviceCryptoReqResponse;
import com.FensaLio.WebServices.AppWS.appSetDeviceAuthCompletionResponse;
import com.FensaLio.WebServices.AppWS.bDeviceAuthCompletionResponse;
import com.belrirex.api.AAdapterMessage;
import com.belrirex.api.eMergeApiRequest;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceException;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceManager;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceProcessor;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.entry.Edge;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.event_handler.DriverAuthEvent;
import com.belrirex.sdk.helper.ErrorHelper;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.helper.SoapHelper;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import de.greenrobot.event.EventBus;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Overrides the processor callbacks for packets, session and battery events. The handshake state
 * itself lives in the inner helper and in the authDeferred field.
 */
public class AuthProcessor extends EMAudioInterfaceProcessor {

    private static final String CONTEXT_NAME = "[SDK AuthProcessor]";
    /**
     * The same manager passed to super; both this class and the inner helper send every packet
     * through it.
     */
    private EMAudioInterfaceManager interfaceManager;
    /**
     * authDeferred is replaced at the start of each doAuth and doActivation call. The helper reads
     * this field at the moment it settles, so whichever Deferred is current at that time receives
     * the outcome.
     */
    private Deferred openDeferred, authDeferred;
    private EmergeHandshakeHelper handshakeHelper;
    /**
     * Set to "01" only by doAuth. The dispatcher accepts it as a second valid reply ID and uses it
     * to choose the mismatch message.
     */
    private String currentCommand;
    private int authTimeout = 60000; // 60 seconds
    /**
     * Counts retransmits in a row after timeouts; any packet that unpacks with a positive size
     * resets it to 0.
     */
    private int failCount = 0;
    /**
     * Set on the first battery report and never cleared in this class, so only the first report
     * this processor receives can trigger the low-battery rejection.
     */
    private Boolean battery_check = false;

    public AuthProcessor(EMAudioInterfaceManager itf) {
        super(itf);
        interfaceManager = itf;
        handshakeHelper = new EmergeHandshakeHelper(this);
        openDeferred = new DeferredObject();
        // Gives authDeferred a non-null value before any doAuth call, so callbacks that query its
        // state have an object to work on.
        authDeferred = new TimedDeferred(0, "auth");
    }

    public Promise doAuth() throws EMAudioInterfaceException {
        return doAuth(false);
    }

    /**
     * Replaces the promise, records the activation action that sendAuthRequest later uses to pick
     * the process type, and sends comms init (command 01). If the session is closed it throws
     * instead, after the new Deferred has already been installed.
     */
    public Promise doAuth(boolean doingAdapterUpdate) throws EMAudioInterfaceException {
        authDeferred = new DeferredObject(); // clear any resolve/reject
        if (this.isSessionOpen()) {
            if (doingAdapterUpdate) {
                // "02" makes sendAuthRequest choose process type "02", whatever the activation
                // status reported by the device.
                handshakeHelper.setActivationAction("02");
            } else {
                handshakeHelper.setActivationAction("01");
            }
            // While this outer value stays "01", any reply ID the dispatcher rejects produces
            // "Command Mismatch".
            currentCommand = "01";
            handshakeHelper.sendCommsInit();
        } else {
            throw new EMAudioInterfaceException("Session Closed A");
        }
        // The returned promise is settled later by the helper's handlers or by the transport
        // callbacks, never inside this call.
        return authDeferred.promise();
    }

    /**
     * Sends the AAC as command 61, then installs the caller's Deferred; handleSendAAC and
     * handleSendActivation settle that Deferred. The Deferred is assigned only after the send has
     * been issued.
     */
    public void doActivation(String AAC, Deferred deferred) {
        handshakeHelper.doSendAAC(AAC);
        authDeferred = deferred;
    }

    @Override
    public void onPacketSuccess(Object data) throws EMAudioInterfaceException {
        // Received packet is an AAdapterMessage
        byte[] rawBytes = (byte[]) data;
        // The factory reads the raw bytes to build the message object; unpack then fills its
        // fields and returns the packet size.
        AAdapterMessage amr = AAdapterMessage.getResponseMessage(rawBytes, 0, rawBytes.length);
        int packet_size = amr.unpack(rawBytes, 0, rawBytes.length);
        String cmdID;
        // A non-positive size drops the packet silently: it does not reset failCount and does not
        // dispatch.
        if (packet_size > 0) {
            failCount = 0; // Packet is good, reset fail counter
            cmdID = amr.getField("Command ID");
            // A reply passes if its ID matches either the helper's awaited command or the outer
            // currentCommand. Example: after doAuth the outer value is "01"; if the helper waits
            // for "42" and "43" arrives, the check throws "Command Mismatch". On a
            // doActivation-only run the outer value is null, so a mismatch throws "Communication
            // Error".
            if (cmdID == null || (!cmdID.equals(handshakeHelper.getCurrentCommand()) && !cmdID.equals(currentCommand))) {
                LoggerHelper.logInfo(CONTEXT_NAME, "Received " + cmdID + " but expected " + currentCommand);
                if ("01".equals(currentCommand)) {
                    throw new EMAudioInterfaceException("Command Mismatch");
                } else {
                    throw new EMAudioInterfaceException("Communication Error");
                }
            }
            LoggerHelper.logInfo(CONTEXT_NAME, "Processing " + cmdID);
            // Routes each accepted ID to the helper handler for that step. An ID that passed the
            // check but is not listed here falls through with no action.
            if ("01".equals(cmdID)) {
                handshakeHelper.handleCommsInitResponse(amr);
            } else if ("02".equals(cmdID)) {
                handshakeHelper.handleCommsStatusResponse(amr);
            } else if ("05".equals(cmdID)) {
                handshakeHelper.handleSetVibration(amr);
            } else if ("41".equals(cmdID)) {
                handshakeHelper.handleAuthRequestResponse(amr);
            } else if ("42".equals(cmdID)) {
                handshakeHelper.handleAuthInitResponse(amr);
            } else if ("43".equals(cmdID)) {
                handshakeHelper.handleCryptogramResponse(amr);
            } else if ("44".equals(cmdID)) {
                handshakeHelper.handleDoAuthFinalisation(amr);
            } else if ("61".equals(cmdID)) {
                handshakeHelper.handleSendAAC(amr);
            } else if ("62".equals(cmdID)) {
                handshakeHelper.handleSendActivation(amr);
            }
        }
    }

    @Override
    public void onDebug(Object data) {
        // ignore Debug Packets
    }

    @Override
    public void onSessionClosed() {
        LoggerHelper.logInfo(CONTEXT_NAME, "Session closed b");
        // Rejects only a Deferred that is still pending, so a handshake that already finished
        // keeps its result.
        if (!authDeferred.isRejected() && !authDeferred.isResolved()) {
            authDeferred.reject(new AuthResponse(Device.DeviceResponse.FAIL, ErrorHelper.err_conn_session_closed));
        }
    }

    @Override
    public void onPacketNoSession(byte[] bytes) {
        // packet not sent due to no session
        LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - Session not open.");
    }

    @Override
    public void onPacketErrorTimeout(byte[] bytes) {
        // packet sent but no response received - retransmit packet
        LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - Re-transmit timeout. Fail count is:" + failCount);
        // Retransmits only while the handshake is pending. The post-increment allows four resends:
        // failCount goes 0, 1, 2, 3, and each of those passes; at 4 the test fails, and the fifth
        // timeout rejects. The counter then stays above the limit until a good packet resets it.
        if (authDeferred.isPending()) {
            if (failCount++ < 4) {
                interfaceManager.sendPacket(bytes);
            } else {
                authDeferred.reject(new AuthResponse(Device.DeviceResponse.FAIL, "Re-transmit timeout"));
            }
        }
    }

    @Override
    public void onPacketInvalid() {
        // invalid packet received
        LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - invalid packet.");
    }

    @Override
    public void onPacketTxQueueFull(byte[] bytes) {
        // packet not sent due to tx queue full
        // wait awhile
        LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - TX queue full.");
        // Blocks the calling thread for 250 ms and then resends once. There is no cap, so each
        // further queue-full callback repeats the wait and the resend.
        try {
            Thread.sleep(250);
        } catch (InterruptedException ignore) {
        }
        interfaceManager.sendPacket(bytes);
    }

    @Override
    public void onBatteryStatus(int batteryLevel, int chargingStatus) {
        // The base class handles the report first; the check below only adds the auth-specific
        // rejection.
        super.onBatteryStatus(batteryLevel, chargingStatus);

        if (!battery_check) {
            battery_check = true;
            // A level below 10, for example 9, rejects with the low-battery error, but only while
            // the handshake is pending; at 10 or above nothing happens.
            if (batteryLevel < 10 && authDeferred.isPending()) {
                authDeferred.reject(new AuthResponse(Device.DeviceResponse.FAIL, ErrorHelper.err_bat_low));
            }
        }
    }

    //=========================

    /**
     * DEFERRED OBJECT RESOLVE CLASS
     */
    public static class AuthResponse {
        /**
         * Stays UNSET only if a constructor is given UNSET.
         */
        public Device.DeviceResponse responseCode = Device.DeviceResponse.UNSET;
        public String responseDesc = "";
        /**
         * Set only by the three-argument constructor, which the SOAP completion path uses on
         * success.
         */
        public bDeviceAuthCompletionResponse response;

        public AuthResponse(Device.DeviceResponse responseCode) {
            this.responseCode = responseCode;
        }

        public AuthResponse(Device.DeviceResponse responseCode, String responseDesc) {
            this.responseCode = responseCode;
            this.responseDesc = responseDesc;
        }

        public AuthResponse(Device.DeviceResponse responseCode, String responseDesc, bDeviceAuthCompletionResponse response) {
            this.responseCode = responseCode;
            this.responseDesc = responseDesc;
            this.response = response;
        }

        /**
         * On SUCCESS it prefers the server's description inside response, and falls back to
         * "Success" when response is null. Any other code returns responseDesc.
         */
        @Override
        public String toString() {
            if (this.responseCode == Device.DeviceResponse.SUCCESS) {
                if (this.response != null) {
                    return this.response.responseDesc;
                } else {
                    return "Success";
                }
            } else {
                return this.responseDesc;
            }
        }
    }

    //=========================

    public class EmergeHandshakeHelper {

        public static final String STATUS_SUCCESS = "0";
        public static final String STATUS_FAILED = "1";
        /**
         * Set by doAuth through setActivationAction; sendAuthRequest reads it, so it must be set
         * before that step runs.
         */
        public String ActivationAction;
        /**
         * Taken from the comms-init reply. "00" selects process type "01" in sendAuthRequest and a
         * SUCCESS result at completion; any other value leads to ACTIVATION_REQUIRED.
         */
        public String ActivationStatus;
        private final String CONTEXT_NAME = "[SDK EmergeHandshakeHelper]";
        private EMAudioInterfaceProcessor processor;
        /**
         * Decoded from the getDeviceAuth SOAP reply. khpe is sent first with key type "01", and
         * khpv second with key type "02".
         */
        private byte[] khpv;
        private byte[] khpe;
        /**
         * Decoded from the session-crypto SOAP reply. cryptogramA goes out in finalisation "11"
         * and cryptogramB in finalisation "12".
         */
        private byte[] cryptogramA;
        private byte[] cryptogramB;
        /**
         * Base64 of the cryptogram data from the adapter's replies of type "01" and "02"; both
         * strings are sent together to the SOAP service.
         */
        private String cryptogramAB64;
        private String cryptogramBB64;
        /**
         * The ID of the command last sent. Each send method sets it before sending, so the outer
         * dispatcher can check the reply against it.
         */
        private String currentCommand;

        public EmergeHandshakeHelper(EMAudioInterfaceProcessor dp) {
            processor = dp;

        }

        //CG01
        public void sendCommsInit() {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====sendCommsInit=====");
            eMergeApiRequest apir = new eMergeApiRequest();
            currentCommand = "01";
            apir.setField("Command ID", "01");
            apir.setField("App Version", "00010148");
            byte[] request_bytes = apir.pack();
            // The send result is only logged here; this step does not reject when sendPacket
            // returns false.
            boolean status_code = interfaceManager.sendPacket(request_bytes);
            LoggerHelper.logInfo(CONTEXT_NAME, "Packet data sent + " + status_code);
        }

        //AG01 - initiate auth
        public void handleCommsInitResponse(AAdapterMessage response) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====handleCommsInitResponse=====");
            //GET STATUS, FIRMWARE & HARDWARE VERSIONS
            String status_code = response.getField("Status Code");
            // A failure while storing the versions is printed and swallowed, so the handshake
            // continues regardless.
            try {
                EmergeSDK.setFwVersion(response.getField("FW Version"));
                EmergeSDK.setHwVersion(response.getField("HW Version"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored before the status check so that later steps can read it even on the success
            // path.
            ActivationStatus = response.getField("Activation Status");
            LoggerHelper.logInfo(CONTEXT_NAME, "Activation status came back as " + ActivationStatus);
            // "00" moves on to the comms status step, "2A" rejects with the tamper error, and any
            // other code rejects with the generic error. Example: command "01" with status "05"
            // gives the suffix " (A0105)".
            if ("00".equals(status_code)) {
                sendCommsStatus();
            } else if ("2A".equals(status_code)) {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL, ErrorHelper.err_edge_2A_security_tamper));
            } else {
                String command_id = response.getField("Command ID");
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                // The failure event is posted after the rejection; the "2A" branch posts none.
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //CG02 - confirm init
        public void sendCommsStatus() {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====sendCommsStatus=====");
            eMergeApiRequest apir = new eMergeApiRequest();
            currentCommand = "02";
            apir.setField("Command ID", "02");
            apir.setField("Status", "0");
            byte[] request_bytes = apir.pack();
            // A false return from sendPacket rejects with FAIL_SEND and the " (IFERR)" suffix, and
            // posts the failure event.
            if (!interfaceManager.sendPacket(request_bytes)) {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SEND, ErrorHelper.err_auth_generic + " (IFERR)"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //AG02 - confirm status
        public void handleCommsStatusResponse(AAdapterMessage response) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====handleCommsStatusResponse=====");
            String status_code = response.getField("Status Code");
            // Success continues to the vibration step; any other status rejects with FAIL_RESPONSE
            // and the command-plus-status suffix.
            if ("00".equals(status_code)) {
                setVibration();
            } else {
                String command_id = response.getField("Command ID");
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //CG05
        public void setVibration() {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====setVibration=====");
            eMergeApiRequest apir = new eMergeApiRequest();
            String vibration;
            // The stored vibration value is padded to two digits: 5 becomes "05" and 12 stays
            // "12"; values of 100 or more give three digits.
            vibration = String.format("%02d", PersistentHelper.getVibe(Edge.getApplicationContext()));
            currentCommand = "05";
            apir.setField("Command ID", "05");
            apir.setField("Vibration Flag", "01");
            LoggerHelper.logWarn(CONTEXT_NAME, "Vibration set to: " + vibration);
            apir.setField("Vibration Length", vibration);
            byte[] request_bytes = apir.pack();
            if (!interfaceManager.sendPacket(request_bytes)) {
                // Rejects authDeferred directly, without the pending check that rejectAuth makes
                // and without posting a failure event.
                authDeferred.reject(new AuthResponse(Device.DeviceResponse.FAIL_SEND, "Could not send status packet CG02"));
            }
        }

        //AG05
        public void handleSetVibration(AAdapterMessage response) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====setVibrationResponse=====");

            String status_code = response.getField("Status Code");
            // Both branches send the auth request, so a failed vibration setting never stops the
            // handshake.
            if ("00".equals(status_code)) {
                sendAuthRequest();
            } else {
                // if vibration fails still continue
                sendAuthRequest();
            }
        }

        //CG41
        protected void sendAuthRequest() {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====sendAuthRequest=====");
            eMergeApiRequest apir = new eMergeApiRequest();
            currentCommand = "41";
            apir.setField("Command ID", "41");
            // The process type is chosen in order: action "02" gives "02"; otherwise activation
            // status "00" gives "01"; otherwise "03". Example: doAuth(false) with status "00"
            // sends "01".
            String ProcessType = "02";
            if (ActivationAction.equals("02")) { // Adapter Firmware update
                ProcessType = "02";
                LoggerHelper.logInfo(CONTEXT_NAME, "PROCESS TYPE: FIRMWARE UPDATE");
            } else if (ActivationStatus.equals("00")) { // Already Activated
                ProcessType = "01";
                LoggerHelper.logInfo(CONTEXT_NAME, "PROCESS TYPE: EMV");
            } else { // Device Activation Required
                ProcessType = "03";
                LoggerHelper.logInfo(CONTEXT_NAME, "PROCESS TYPE: PARAMETER UPDATE (ACTIVATION)");
            }
            apir.setField("Process Type", ProcessType);
            byte[] request_bytes = apir.pack();
            if (!interfaceManager.sendPacket(request_bytes)) {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SEND, ErrorHelper.err_auth_generic + " (IFERR)"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //AG41
        public void handleAuthRequestResponse(AAdapterMessage response) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====handleAuthRequestResponse=====");
            String status_code = response.getField("Status Code");
            // Any status other than "00" fails here. On success the key type must be "03"; any
            // other key type rejects without posting an event.
            if (!"00".equals(status_code)) {
                String command_id = response.getField("Command ID");
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            } else {
                String KeyType = response.getField("Key Type");
                if (!"03".equals(KeyType)) {
                    rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, "Failed handshake, wrong key type"));
                } else {
                    response.getField("Process Type");
                    byte[] KeyData = response.getRawField("Key Data");
                    // The raw key data is Base64-encoded and passed to getDeviceAuth, with empty
                    // strings for its other two arguments.
                    String KeyDataB64 = Base64.encodeToString(KeyData, Base64.DEFAULT);
                    LoggerHelper.logInfo(CONTEXT_NAME, "Do GetDeviceAuth via SOAP");
                    SoapSDKBase.getDeviceAuth(KeyDataB64, "", "").done(new DoneCallback<appGetDeviceAuthReqResponse>() {
                        @Override
                        public void onDone(appGetDeviceAuthReqResponse DeviceAuthResponse) {
                            // Both the outer and the inner response codes must parse as SUCCESS.
                            // An inner SESSION_TIMEOUT gets its own result code. The failure
                            // callback maps any error to the connection-timeout message.
                            if (SoapHelper.parseResponse(DeviceAuthResponse.responseCode).equals(SoapHelper.responseVal.SUCCESS)) {
                                if (SoapHelper.parseResponse(DeviceAuthResponse.response.responseCode) == SoapHelper.responseVal.SUCCESS) {
                                    khpv = Base64.decode(DeviceAuthResponse.response.khpvInBase64, Base64.DEFAULT);
                                    khpe = Base64.decode(DeviceAuthResponse.response.khpeInBase64, Base64.DEFAULT);
                                    // Sends khpe with key type "01"; when the adapter echoes "01",
                                    // handleAuthInitResponse follows with khpv.
                                    sendAuthInit(khpe, "01");
                                } else if (SoapHelper.parseResponse(DeviceAuthResponse.response.responseCode) == SoapHelper.responseVal.SESSION_TIMEOUT) {
                                    rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SESSION_TIMEOUT, "Session timeout " + DeviceAuthResponse.response.responseDesc));
                                } else {
                                    rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, DeviceAuthResponse.response.responseDesc));
                                }
                            } else {
                                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, DeviceAuthResponse.response.responseDesc));
                            }
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object o) {
                            rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_wsdl_conn_timeout));
                        }
                    });
                }
            }
        }

        //CG42
        protected void sendAuthInit(byte[] KeyData, String KeyType) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====sendAuthInit (" + KeyType + ")=====");
            currentCommand = "42";
            eMergeApiRequest apir = new eMergeApiRequest();
            // Strip the 24-byte header from KeyData
            byte[] barr = new byte[KeyData.length - 24];
            System.arraycopy(KeyData, 24, barr, 0, barr.length);

            apir.setField("Command ID", "42");
            apir.setField("Key Type", KeyType);
            apir.setRawField("Key Data", barr);
            byte[] request_bytes = apir.pack();
            if (!interfaceManager.sendPacket(request_bytes)) {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SEND, ErrorHelper.err_auth_generic + " (IFERR)"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //AG42
        public void handleAuthInitResponse(AAdapterMessage response) {

            String status_code = response.getField("Status Code");
            if (!"00".equals(status_code)) {
                String command_id = response.getField("Command ID");
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            } else {
                String KeyType = response.getField("Key Type");
                // A reply of type "01" sends khpv as type "02"; a reply of "02" starts the
                // cryptogram requests; any other type rejects.
                if ("01".equals(KeyType)) {
                    sendAuthInit(khpv, "02");
                } else if ("02".equals(KeyType)) {
                    sendCryptogramRequest("01");
                } else {
                    String command_id = response.getField("Command ID");
                    rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                    EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
                }
            }
        }

        //CG43
        private void sendCryptogramRequest(String CryptType) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====sendCryptogramRequest (" + CryptType + ")=====");
            currentCommand = "43";
            eMergeApiRequest apir = new eMergeApiRequest();
            apir.setField("Command ID", "43");
            apir.setField("Process Type", CryptType);
            byte[] request_bytes = apir.pack();
            if (!interfaceManager.sendPacket(request_bytes)) {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SEND, ErrorHelper.err_auth_generic + " (IFERR)"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //AG43
        public void handleCryptogramResponse(AAdapterMessage response) {

            String status_code = response.getField("Status Code");
            if (!"00".equals(status_code)) {
                String command_id = response.getField("Command ID");
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            } else {
                String CryptType = response.getField("Process Type");
                LoggerHelper.logInfo(CONTEXT_NAME, "cryptogram type received" + CryptType);
                // Type "01" stores cryptogram A and requests type "02"; type "02" stores B and
                // sends both to the SOAP service. Any other type takes neither branch, and the
                // handshake waits.
                if ("01".equals(CryptType)) {
                    byte[] ab = response.getRawField("Cryptogram Data");
                    cryptogramAB64 = Base64.encodeToString(ab, Base64.DEFAULT);
                    sendCryptogramRequest("02");
                } else if ("02".equals(CryptType)) {
                    byte[] bb = response.getRawField("Cryptogram Data");
                    cryptogramBB64 = Base64.encodeToString(bb, Base64.DEFAULT);
                    SoapSDKBase.getDeviceSessionCryptoKeys(cryptogramAB64, cryptogramBB64).done(new DoneCallback<appGetDeviceCryptoReqResponse>() {
                        @Override
                        public void onDone(appGetDeviceCryptoReqResponse CryptoResponse) {
                            // Both codes must parse as SUCCESS to go on. An inner code of "0433"
                            // maps to the not-linked error, and anything else maps to the server's
                            // description.
                            if ((SoapHelper.parseResponse(CryptoResponse.responseCode)).equals(SoapHelper.responseVal.SUCCESS)
                                    && SoapHelper.parseResponse(CryptoResponse.response.responseCode) == SoapHelper.responseVal.SUCCESS) {
                                cryptogramA = Base64.decode(CryptoResponse.response.cbInBase64, Base64.DEFAULT);
                                cryptogramB = Base64.decode(CryptoResponse.response.sbInBase64, Base64.DEFAULT);
                                // The first finalisation, type "11", carries cryptogramA.
                                doAuthFinalisation("11", cryptogramA, authDeferred);
                            } else if (CryptoResponse.response.responseCode.equals("0433")) {
                                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_edge_not_linked));
                            } else {
                                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, CryptoResponse.response.responseDesc));
                            }
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object o) {
                            rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_wsdl_conn_timeout));
                        }
                    });
                }
            }
        }

        //CG44
        private void doAuthFinalisation(String CompType, byte[] CryptoData, Deferred dfd) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====doAuthFinalisation (" + CompType + ")=====");
            currentCommand = "44";
            eMergeApiRequest apir = new eMergeApiRequest();
            apir.setField("Command ID", "44");
            // The outgoing packet carries a fixed "00" status code along with the completion type
            // and cryptogram data.
            apir.setField("Status Code", "00");
            apir.setField("Process Type", CompType);
            apir.setRawField("Cryptogram Data", CryptoData);
            byte[] request_bytes = apir.pack();
            if (!interfaceManager.sendPacket(request_bytes)) {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SEND, ErrorHelper.err_auth_generic + " (IFERR)"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //AG44
        public void handleDoAuthFinalisation(AAdapterMessage response) {

            String status_code = response.getField("Status Code");
            String comp_type = response.getField("Process Type");
            // Finalisation takes two rounds: a reply of "00" with "11" sends "12" with
            // cryptogramB, and a reply of "0D" with "12" reports completion to the server. Every
            // other pair rejects.
            if ("00".equals(status_code) && "11".equals(comp_type)) {
                doAuthFinalisation("12", cryptogramB, authDeferred);
            } else if ("0D".equals(status_code) && "12".equals(comp_type)) {
                SoapSDKBase.setDeviceAuthCompletion(true).done(new DoneCallback<appSetDeviceAuthCompletionResponse>() {
                    @Override
                    public void onDone(appSetDeviceAuthCompletionResponse DeviceAuthCompletionResponse) {
                        SoapHelper.responseVal soapResponse = SoapHelper.parseResponse(DeviceAuthCompletionResponse.responseCode);
                        // UPDATE_PENDING and URGENT_UPDATE_PENDING count as success, just as
                        // SUCCESS does.
                        if (soapResponse == SoapHelper.responseVal.SUCCESS ||
                                soapResponse == SoapHelper.responseVal.UPDATE_PENDING ||
                                soapResponse == SoapHelper.responseVal.URGENT_UPDATE_PENDING) {
                            // If a timeout, session close or low-battery check has already settled
                            // the promise while the SOAP call was running, the result is dropped
                            // rather than resolved again.
                            if (!authDeferred.isPending()) {
                                return;
                            }
                            // Only an activated device sets the Edge state to AUTH. The other
                            // branch still resolves, rather than rejects, with
                            // ACTIVATION_REQUIRED.
                            if (ActivationStatus.equals("00")) { // Activated NO Parameter Update Required
                                Edge.setState(Device.state.AUTH);
                                authDeferred.resolve(new AuthResponse(Device.DeviceResponse.SUCCESS, DeviceAuthCompletionResponse.responseDesc, DeviceAuthCompletionResponse.response));
                            } else { // Parameter Update Required
                                authDeferred.resolve(new AuthResponse(Device.DeviceResponse.ACTIVATION_REQUIRED, DeviceAuthCompletionResponse.responseDesc, DeviceAuthCompletionResponse.response));
                            }
                        } else {
                            rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, DeviceAuthCompletionResponse.response.responseDesc));
                        }
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                        rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_wsdl_conn_timeout));
                    }
                });
            } else {
                String command_id = response.getField("Command ID");
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, ErrorHelper.err_auth_generic + " (A" + command_id + status_code + ")"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }

        //=======================
        private void rejectAuth(final AuthResponse authResponse) {
            // Skips a null or already settled Deferred, so after the first failure, later
            // rejections change nothing.
            if (authDeferred != null && authDeferred.isPending()) {
                authDeferred.reject(authResponse);
            }
        }

        /**
         * The outer dispatcher reads this to check each reply's command ID.
         */
        public String getCurrentCommand() {
            return currentCommand;
        }

        public void setCurrentCommand(String cmd) {
            currentCommand = cmd;
        }

        public void setActivationAction(String action) {
            ActivationAction = action;
        }

        //CG61
        private void doSendAAC(String aac) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====doSendAAC =====");
            currentCommand = "61";
            eMergeApiRequest apir = new eMergeApiRequest();
            apir.setField("Command ID", "61");
            apir.setField("AAC", aac);
            byte[] request_bytes = apir.pack();
            // The send result is ignored at this step.
            interfaceManager.sendPacket(request_bytes);
        }

        //AG61
        private void handleSendAAC(AAdapterMessage response) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====handleSendAAC =====");
            String status_code = response.getField("Status Code");
            byte[] data = response.getRawField("Data Block");
            if ("00".equals(status_code)) {
                // The data block is converted to hex for ActivateAdapter. On double SUCCESS the
                // returned activation key is converted to bytes and sent as command 62.
                SoapSDKBase.ActivateAdapter(TransactionHelper.convertToHex(data)).done(new DoneCallback<appActivateAdapterResponse>() {
                    @Override
                    public void onDone(appActivateAdapterResponse AdapterActivationResponse) {
                        if (SoapHelper.parseResponse(AdapterActivationResponse.responseCode) == SoapHelper.responseVal.SUCCESS) {
                            if (SoapHelper.parseResponse(AdapterActivationResponse.response.responseCode) == SoapHelper.responseVal.SUCCESS) {
                                String activation_key = AdapterActivationResponse.response.activationKey;
                                doSendActivation(TransactionHelper.convertStringToByteArr(activation_key));
                            } else {
                                AuthResponse ar = new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, AdapterActivationResponse.response.responseDesc);
                                rejectAuth(ar);
                            }
                        } else {
                            AuthResponse ar = new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, AdapterActivationResponse.response.responseDesc);
                            rejectAuth(ar);
                        }
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                        AuthResponse ar = new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_wsdl_conn_timeout);
                        rejectAuth(ar);
                    }
                });
            } else {
                // A non-"00" status is kept as the description. "22" changes the result to
                // AUTH_REQUIRED with the text "Auth Required"; every other code rejects as
                // FAIL_RESPONSE.
                AuthResponse ar = new AuthResponse(Device.DeviceResponse.FAIL_RESPONSE, status_code);
                if ("22".equals(status_code)) {
                    ar.responseDesc = "Auth Required";
                    ar.responseCode = Device.DeviceResponse.AUTH_REQUIRED;
                    try {
                        rejectAuth(ar);
                    } catch (Exception e) {
                        rejectAuth(ar);
                    }
                } else {
                    rejectAuth(ar);
                }
            }
        }

        //CG62
        private void doSendActivation(byte[] activation_data) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====doSendActivation =====");
            currentCommand = "62";
            eMergeApiRequest apir = new eMergeApiRequest();
            apir.setField("Command ID", "62");
            apir.setRawField("Data Block", activation_data);
            LoggerHelper.logInfo(CONTEXT_NAME, "activation_data : " + activation_data);
            byte[] request_bytes = apir.pack();
            interfaceManager.sendPacket(request_bytes);
        }

        //AG62
        private void handleSendActivation(AAdapterMessage response) {
            LoggerHelper.logInfo(CONTEXT_NAME, "=====handleSendActivation =====");
            String status_code = response.getField("Status Code");
            // "00" sets the Edge state to AUTH and resolves directly, without the pending check.
            // Any other status rejects and posts the failure event.
            if ("00".equals(status_code)) {
                Edge.setState(Device.state.AUTH);
                authDeferred.resolve(new AuthResponse(Device.DeviceResponse.SUCCESS, "Auth Complete"));
            } else {
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_auth_generic + " (IFERR)"));
                EventBus.getDefault().post(new DriverAuthEvent("Driver Authentication Failure Event"));
            }
        }
    }
}
