package co.za.EM.CommsLib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;

/*
 * Sends and receives packets to and from EM power meters over the EM Audio Adapter.
 *
 * The driver will handle:
 *  - relaying the messages from the EM power meter to the application handler
 *  - starting the handshake with the EM power meter
 *  - queueing outgoing packets
 */

public class CommsDriver {

    /**
     * Each byte holds two decimal digits, one per nibble, which getVersion turns into text. A
     * nibble above 9 would print as a non-digit character. Only the low nibble of the major byte
     * is used.
     */
    private static final byte[] version = {
            (byte)0x00, /* Version Major */
            (byte)0x06, /* Version Minor */
            (byte)0x02  /* Version Stage */
    };
    /**
     * This is static, so every constructor call overwrites it for all CommsDriver instances. When
     * it is true, openSession starts no Messenger.
     */
    public static boolean hardware_driver = true;

    private Handler threadHandler;
    private Handler appHandler;
    private Context context;

    private Messenger mMessenger;

    private boolean sessionOpen = false;

    public CommsDriver(Handler handler, Context context, boolean isHardwareDriver) {

        LoggerHelper.logCommsInfo("CommsDriver","isHardwareDriver: " + isHardwareDriver);

        appHandler = handler;
        this.context = context;
        hardware_driver = isHardwareDriver;

        // The no-argument Handler binds to the Looper of the constructing thread, so the driver
        // must be built on a thread that has one. All Messenger callbacks and the sessionOpen and
        // mMessenger updates then run on that thread.
        threadHandler = new Handler () {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case (Messaging.MSG_WHAT_ERROR):
                        HandleError(msg.arg1);
                        break;

                    case (Messaging.MSG_WHAT_RXMSG):
                        byte[] responsePacket = (byte[])msg.obj;
                        LoggerHelper.logCommsPacket("packet: [ <- ]", responsePacket);
                        // arg1, arg2 and obj pass through unchanged. TYPE_PACKET_RESP also carries
                        // sendPacket errors in arg1, so arg1 must be checked before obj is used.
                        appHandler.obtainMessage(CommsDriverAPI.TYPE_PACKET_RESP, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                        break;

                    case (Messaging.MSG_WHAT_TERMINATE):
                        // Clearing the reference lets the next openSession create a fresh
                        // Messenger.
                        mMessenger = null;
                        break;

                    case (Messaging.MSG_WHAT_STATUS):

                        // Messaging status codes differ from the CommsDriverAPI codes (closed is 1
                        // here and 5 there), so each one is mapped explicitly.
                        switch (msg.arg1) {
                            case (Messaging.MSG_STATUS_SESSION_OPEN):
                                sessionOpen = true;
                                appHandler.obtainMessage(CommsDriverAPI.TYPE_ADAPTER_STATUS, CommsDriverAPI.STATUS_SESSION_OPEN, 0).sendToTarget();
                                break;

                            case (Messaging.MSG_STATUS_SESSION_CLOSED):
                                sessionOpen = false;
                                appHandler.obtainMessage(CommsDriverAPI.TYPE_ADAPTER_STATUS, CommsDriverAPI.STATUS_SESSION_CLOSED, 0).sendToTarget();
                                break;

                            case (Messaging.MSG_STATUS_HANDSHAKE_TIMEOUT):
                                sessionOpen = false;
                                appHandler.obtainMessage(CommsDriverAPI.TYPE_ADAPTER_STATUS, CommsDriverAPI.STATUS_SESSION_OPEN_TIMEOUT, 0).sendToTarget();
                                break;

                            // This leaves sessionOpen unchanged. Only closed, handshake-timeout
                            // and connection-timeout clear it.
                            case (Messaging.MSG_STATUS_CONNECTION_LOST):
                                appHandler.obtainMessage(CommsDriverAPI.TYPE_ADAPTER_STATUS, CommsDriverAPI.STATUS_CONNECTION_LOST, 0).sendToTarget();
                                break;

                            case (Messaging.MSG_STATUS_CONNECTION_TIMEOUT):
                                sessionOpen = false;
                                appHandler.obtainMessage(CommsDriverAPI.TYPE_ADAPTER_STATUS, CommsDriverAPI.STATUS_CONNECTION_TIMEOUT, 0).sendToTarget();
                                break;

                            default:
                                break;
                        }
                        break;

                        case (Messaging.MSG_WHAT_DEBUG):
                            appHandler.obtainMessage(CommsDriverAPI.TYPE_DEBUG, msg.obj).sendToTarget();
                            break;

                        case (Messaging.MSG_WHAT_BATT_INFO):
                            // The level is forwarded before the session is closed, so the
                            // application sees the reading that triggered the close.
                            appHandler.obtainMessage(CommsDriverAPI.TYPE_BATT_INFO, msg.arg1, msg.arg2).sendToTarget();
                            /* Close the session when the battery level is at or below 9 */
                            if(msg.arg1 <= 9)
                                closeSession();
                            break;

                    default:
                        break;
                }
            }
        };
    }

    /*
        Return the version of this driver
     */
    public String getVersion() {
        // With version {0x00, 0x06, 0x02} this gives "EM_Audio_CommsDriver v0.06.02". Adding 0x30
        // maps a nibble of 0 to 9 onto '0' to '9'.
        return ("EM_Audio_CommsDriver v").
                concat(Character.toString((char)((version[0]&0x0F)+0x30))).
                concat(".").
                concat(Character.toString((char)(((version[1]&0xF0)>>4)+0x30))).
                concat(Character.toString((char)((version[1]&0x0F)+0x30))).
                concat(".").
                concat(Character.toString((char)(((version[2]&0xF0)>>4)+0x30))).
                concat(Character.toString((char)((version[2]&0x0F)+0x30)));
    }

    /*
        Open a comms session
     */
    public boolean openSession(Bundle b) {

        // b must not be null, since it is dereferenced before any check.
        LoggerHelper.logCommsInfo("CommsDriver Bundle", b.toString());
        if(sessionOpen)
            return false;

        if (!hardware_driver) {
            if (mMessenger == null) {
                mMessenger = new Messenger(context, threadHandler, b);
                mMessenger.setVersion(version);
                mMessenger.start();
                mMessenger.startHandshake(); /* We'll hear about the status of this via a TYPE_ADAPTER_STATUS message */
            }
        }

        // True only means no session was already open; the outcome arrives later as a
        // TYPE_ADAPTER_STATUS message. An existing Messenger is left running, and with
        // hardware_driver set nothing is started.
        return true;
    }

    /*
        Close the comms session
     */
    public boolean closeSession() {

        // This only asks the thread to close. sessionOpen stays as it is until a closed status
        // comes back through threadHandler.
        if(mMessenger != null) {
            mMessenger.closeThread();
            return true;
        }

        return false;
    }

    /*
        Is the session open?
     */
    public boolean isSessionOpen() {
        return sessionOpen;
    }

    /*
        Send a packet to the EM Power meter
     */
    public boolean sendPacket(byte[] packet) {

        // Every failure is reported twice: as a false return, and as a TYPE_PACKET_RESP message
        // with the error code in arg1 and 0 in arg2.
        if(sessionOpen == false) {
            appHandler.obtainMessage(CommsDriverAPI.TYPE_PACKET_RESP, CommsDriverAPI.ERR_NO_SESSION, 0).sendToTarget();
            LoggerHelper.logCommsInfo("packet sendPacket", "ERR_NO_SESSION");
            return false;
        }

        if (!sanityCheck(packet)) {
            appHandler.obtainMessage(CommsDriverAPI.TYPE_PACKET_RESP, CommsDriverAPI.ERR_INVALID_PACKET, 0).sendToTarget();
            LoggerHelper.logCommsInfo("packet sendPacket", "Sanity check failure");
            return false;
        }

        // A false from addToQueue is reported as a full queue, and the packet is not retried.
        if (!mMessenger.addToQueue(packet)) {
            appHandler.obtainMessage(CommsDriverAPI.TYPE_PACKET_RESP, CommsDriverAPI.ERR_TX_QUEUE_FULL, 0).sendToTarget();
            LoggerHelper.logCommsInfo("packet sendPacket", "ERR_TX_QUEUE_FULL");
            return false;
        }

        LoggerHelper.logCommsPacket("packet: [ -> ]", packet);
        return true;
    }

    /*
        Stop the driver from generating packets for the EM Power meter
     */
    public boolean disablePeriodicPolling() {

        // With hardware_driver set this reports success without doing anything.
        // enablePeriodicPolling has no such branch and depends only on mMessenger.
        if (!hardware_driver) {
            if (mMessenger == null)
                return false;
            return mMessenger.disablePeriodic();
        }
        else {
            return true;
        }
    }

    /*
        Start the driver for generating packets for the EM Power meter
     */
    public boolean enablePeriodicPolling() {

        if (mMessenger == null)
            return false;

        return mMessenger.enablePeriodic();
    }

    /*
       Report an adapter-not-present error to the application
     */
    private void HandleError(int error) {
            // Only the adapter-not-present error reaches the application; every other error code
            // is dropped here.
            switch (error) {
                case (Messaging.MSG_ERR_ADAPTER_NOT_PRESENT):
                    appHandler.obtainMessage(CommsDriverAPI.TYPE_ADAPTER_STATUS, CommsDriverAPI.STATUS_ADAPTER_NOT_PRESENT, 0).sendToTarget();
                    break;

                default:
                    break;
            }
    }

    /*
        Sanity test the packet for the most simple of errors
     */
    private boolean sanityCheck(byte[] packet) {

        int max = 0;

        if (packet == null)
            return false;

        if(packet.length < 6)
            return false;

        if(mMessenger != null)
            max = mMessenger.getMaxTxLength();

        /* Check to see if the packet is too long */
        if(packet.length > max)
            return false;

        // Bytes 1 and 2 hold the reported length, high byte first. The frame spans indexes 0 to
        // len+3, so a len of 2 needs at least 6 bytes.
        int len = (packet[1] << 8) + (packet[2] & 0xFF);

        /* Check the packet is long enough to handle the reported length */
        if(packet.length < (len + 4))
            return false;

        // checksum is a byte, so the sum wraps modulo 256 and must come to exactly 0. Example with
        // len 2: bytes 1 to 5 of 0x00 0x02 0x10 0x20 0xCE add to 0x100, which wraps to 0 and
        // passes. Byte 0 and any bytes past len+3 are not included.
        byte checksum = 0;
        /* Calc the checksum data (start with the reported packet length and simply add all bytes) */
        for (int i = 1; i < (len + 4); i++)
            checksum += packet[i];

        if(checksum != 0)
            return false;

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalizers run at the collector's discretion, so the EventBus unregistration may happen
        // late or not at all.
        super.finalize();
        // Unregister this driver as a subscriber
        EventBus.getDefault().unregister(this);
    }

}
