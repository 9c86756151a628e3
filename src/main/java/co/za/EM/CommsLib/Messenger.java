/*
 * Runs a framed stop-and-wait message link on its own thread: callers queue payloads with
 * addToQueue, and the run loop wraps each one in a checksummed frame, passes it to mTX.sendMessage
 * and waits for a matching ACK before sending the next. A session starts with startHandshake,
 * which repeats an info request until an info response arrives; afterwards a periodic timer sends
 * the same request whenever a tick passes with no traffic. Timer callbacks run on their own
 * threads and only change sessionState and counters, and the loop thread does the sending the new
 * state calls for on its next pass, so sessionState is the hand-off point between them. Frames
 * taken from mRX.getMsg are checked, acknowledged and de-duplicated, and results reach the parent
 * Handler as messages.
 */
package co.za.EM.CommsLib;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

class Messenger extends Thread{

    private static final String TAG="Messenger";

    private static final boolean DEBUG_MESSAGES = false;

    /**
     * Every frame begins with this byte; processReceivedPacket drops any frame whose first byte
     * differs, before it looks at length or checksum.
     */
    private static final byte      START_BYTE       = 0x35;

    /**
     * Only STATE_IDLE lets the loop start a new data frame; the *_TX states ask the loop to send
     * something on its next pass, while the *_RX states and STATE_AWAITING_ACK wait for a reply or
     * a timer.
     */
    private static final int       STATE_NOT_CONNECTED  = -1;
    private static final int       STATE_IDLE           =  0;
    private static final int       STATE_AWAITING_ACK   =  1;
    private static final int       STATE_RETRANSMIT     =  2;
    private static final int       STATE_HANDSHAKE_TX   =  3;
    private static final int       STATE_HANDSHAKE_RX   =  4;
    private static final int       STATE_PERIODIC_TX    =  5;
    private static final int       STATE_PERIODIC_RX    =  6;

    /**
     * Values carried at PACKET_IDX_PACKET_ID; any other value reaching processReceivedPacket is
     * reported to the parent as a debug message.
     */
    private static final byte PACKET_ID_DATA_PACKET = 0;
    private static final byte PACKET_ID_ACK         = 1;
    private static final byte PACKET_ID_NACK        = 2;
    private static final byte PACKET_ID_INFO_REQUEST = 3;
    private static final byte PACKET_ID_INFO_RESPONSE = 4;

    /**
     * Frame layout is the start byte, two length bytes (high first), packet ID, sequence number,
     * payload, then one checksum byte, so a frame with an empty payload is 6 bytes long.
     */
    private static final byte PACKET_IDX_PACKET_ID = 3;
    private static final byte PACKET_IDX_SEQ_NR    = 4;
    private static final byte PACKET_IDX_PAYLOAD   = 5;

    /**
     * Static and filled in by loadConfig when run starts, so they hold zero until then and are
     * shared by every instance.
     */
    private static  int      AckTimeoutShort;
    private static  int      AckTimeoutLong;
    private static  int      AckTimeoutDiffLen; //length of packet which determines whether long or short timeout is used
    private static  int      HandshakeTimeout;
    private static  int      PeriodicInterval;
    private static  int      MaxRetransmits;
    private static  int      MaxHandshakeRetries;
    private static  int      MaxPeriodicRetries;
    private static  boolean  PeriodicPollingEnabled = true;
    private static  int      TxMaxQueueSize;
    private static int RxSamplesPerBit;

    /**
     * Static, so it is shared by every Messenger; the constructor sets it true, and closeThread,
     * handshake or poll timeouts, a removed headset or a failed init set it false to end the loop.
     */
    private static volatile boolean runThread;
    /**
     * Volatile because Timer threads and the loop thread both read and write it; timers only
     * change the state, and the loop performs the send the new state asks for.
     */
    private volatile int            sessionState           = STATE_NOT_CONNECTED;
    private volatile int            txRetransmits          = 0;
    private volatile int            handShakeRetries       = 0;
    private volatile int            periodicRetries        = 0;
    /**
     * The last data frame sent, kept so retransmitPacket can resend the same bytes with the same
     * sequence number.
     */
    private byte[]                  txPacket;
    private byte[]                  respPacket;
    private byte[]                  pollPacket;

    /**
     * Sequence number of the current outgoing data frame; transmitNextPacket raises it before each
     * new frame, so as a byte it runs up to 127 and then wraps to -128, and an ACK only counts
     * when its sequence byte equals this value.
     */
    private static byte SequenceNr;
    /**
     * True until the first data frame after startHandshake arrives, so that frame is accepted
     * whatever its sequence number.
     */
    private boolean rxFirstPacket;
    /**
     * Sequence number of the last data frame received, used to spot a resent frame whose ACK was
     * lost.
     */
    private byte rxLastSeqNr;

    private Context            context;

    private TX               mTX;
    private RX               mRX;
    private Handler          parentHandler;

    /**
     * One-shot timer for the ACK of the current data frame.
     */
    Timer mTimer;
    TimerTask mTimerTask;

    /**
     * One-shot timer for the reply to a handshake or periodic info request.
     */
    Timer mTimerPolling;
    TimerTask mTimerTaskPolling;

    /**
     * Repeating timer that drives periodicTimerEvent.
     */
    Timer         mPeriodicTimer;
    TimerTask     mPeriodicTimerTask;

    /**
     * ConcurrentLinkedQueue lets other threads call addToQueue while the loop thread removes
     * entries.
     */
    Queue<byte[]>  txQueue       = new ConcurrentLinkedQueue<byte[]>();
    byte[]                     rxMsgBuf;

    private  Bundle           driverConfig;

    /**
     * Set by frames sent or received and cleared by each periodic tick, so a poll is only sent
     * after a whole tick interval passes with no traffic.
     */
    private         volatile boolean commsSincePeriodic = false;

    /**
     * Payload of the reply to an incoming info request; static, so setVersion on any instance
     * changes it for all.
     */
    private static byte[] version;

    //==================== Constructor ====================
    public Messenger(Context _context, Handler _parentHandler, Bundle _config){
        context = _context;
        parentHandler = _parentHandler;
        runThread = true;

        driverConfig = _config;
    }
    //==================== Constructor ====================

    private void loadConfig(Bundle bun) {
        // Each value falls back to its CommsDriverConfig default when the key is absent from the
        // bundle.
        AckTimeoutShort     = bun.getInt("AckTimeoutShortInt", CommsDriverConfig.ACK_TIMEOUT_SHORT_INT_DEFAULT);
        AckTimeoutLong      = bun.getInt("AckTimeoutLongInt", CommsDriverConfig.ACK_TIMEOUT_LONG_INT_DEFAULT);
        AckTimeoutDiffLen   = bun.getInt("AckTimeoutDiffLenInt", CommsDriverConfig.ACK_TIMEOUT_DIFF_LEN_INT_DEFAULT);
        HandshakeTimeout    = bun.getInt("HandshakeTimeoutInt", CommsDriverConfig.HANDSHAKE_TIMEOUT_INT_DEFAULT);
        PeriodicInterval    = bun.getInt("PeriodicIntervalInt", CommsDriverConfig.PERIODIC_INTERVAL_INT_DEFAULT);
        MaxRetransmits      = bun.getInt("MaxRetransmitsInt", CommsDriverConfig.MAX_RETRANSMITS_INT_DEFAULT);
        MaxHandshakeRetries = bun.getInt("MaxHandshakeRetriesInt", CommsDriverConfig.MAX_HANDSHAKE_RETRIES_INT_DEFAULT);
        MaxPeriodicRetries  = bun.getInt("MaxPeriodicRetriesInt", CommsDriverConfig.MAX_PERIODIC_RETRIES_INT_DEFAULT);
        PeriodicPollingEnabled = bun.getBoolean("PeriodicPollEnBool", CommsDriverConfig.PERIODIC_POLL_EN_BOOL_DEFAULT);
        TxMaxQueueSize      = bun.getInt("TxMaxQueueSizeInt", CommsDriverConfig.TX_MAX_QUEUE_SIZE_INT_DEFAULT);
        RxSamplesPerBit     = bun.getInt("RxSamplesPerBitInt", CommsDriverConfig.RX_SAMPLES_PER_BIT_INT_DEFAULT);
        LoggerHelper.logCommsInfo("info","===================== Messenger loadConfig ======================\n" +
                " Messenger.AckTimeoutShort: " + AckTimeoutShort + "\n" +
                " Messenger.AckTimeoutLong:" + AckTimeoutLong + "\n" +
                " Messenger.AckTimeoutDiffLen: " + AckTimeoutDiffLen + "\n" +
                " Messenger.HandshakeTimeout:" + HandshakeTimeout + "\n" +
                " Messenger.PeriodicInterval: " + PeriodicInterval + "\n" +
                " Messenger.MaxRetransmits:" + MaxRetransmits + "\n" +
                " Messenger.MaxHandshakeRetries: " + MaxHandshakeRetries + "\n" +
                " Messenger.MaxPeriodicRetries:" + MaxPeriodicRetries + "\n" +
                " Messenger.PeriodicPollingEnabled: " + PeriodicPollingEnabled + "\n" +
                " Messenger.TxMaxQueueSize:" + TxMaxQueueSize + "\n" +
                " Messenger.RxSamplesPerBit: " + RxSamplesPerBit + "\n" +
                "=========================================================");
    }

    private void setPriority() {
        try{
            // myTid returns the calling thread's id, so this raises the Messenger thread only
            // because it is called from run.
            int tid = android.os.Process.myTid();
            android.os.Process.setThreadPriority(tid, android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }catch(IllegalArgumentException | SecurityException eek){
            // raising the priority is best effort
        }
    }
    
    //==================== run ====================
    @Override
    public void run(){
        // Config and priority are applied on this thread before mTX and mRX are made, so every
        // timeout used below is set before the first frame goes out.
        loadConfig(driverConfig);
        setPriority();

        mTX = new TX(context,driverConfig);
        int retVal = mTX.TX_Init();
        // On failure runThread is cleared, so the loop below is skipped and the thread ends with
        // the cleanup and the terminate message.
        if(retVal < 0){
            LoggerHelper.logCommsInfo("info","fail on mTX.TX_Init()");
            if(retVal == mTX.ADAPTER_NOT_DETECTED){
                parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_ADAPTER_NOT_PRESENT,0).sendToTarget();
            }else{
                parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_INIT_FAIL,0).sendToTarget();
            }
            runThread = false;
        }

        mRX = new RX(context,driverConfig);
        retVal = mRX.RX_Init();
        if(retVal < 0){
            LoggerHelper.logCommsInfo("info","fail on mRX.RX_Init()");
            parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_INIT_FAIL,0).sendToTarget();
            runThread = false;
        }

        boolean readOK = mRX.startRecording();
        if(!readOK){
            parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_INIT_FAIL,0).sendToTarget();
            runThread = false;
        }

        AudioManager m_amAudioManager;
        m_amAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Each pass handles, in order: headset presence, one block from mRX, every decoded frame,
        // a new send when idle, a resend, a handshake send and a poll send. Received frames come
        // before sending, so an ACK that arrived in this block can return the state to idle and
        // let the next queued frame go out in the same pass.
        while(runThread){
            // Without a wired headset the session is treated as gone; the rest of this pass still
            // runs before the loop exits.
            if(!m_amAudioManager.isWiredHeadsetOn()){
                LoggerHelper.logCommsInfo("audio session","headphone jack removed");
                sessionState = STATE_NOT_CONNECTED;
                runThread = false;
            }

            retVal = mRX.processBlock();
            // An error on one block is reported but does not stop the loop.
            if(retVal < 0){
                parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_PROCESS_RX_DATA,0).sendToTarget();
            }

            while(mRX.messagesAvailable() > 0){
                rxMsgBuf = mRX.getMsg();
                processReceivedPacket(rxMsgBuf);
            }

            if(txQueue.size() > 0){
                // Stop-and-wait: a queued frame goes out only when no other frame is waiting for
                // its ACK and no handshake or poll is under way.
                if(sessionState == STATE_IDLE){
                    transmitNextPacket();
                }
            }
            if(sessionState == STATE_RETRANSMIT){
                LoggerHelper.logCommsInfo("audio session","STATE_RETRANSMIT");
                retransmitPacket();
            }
            // doHandshake schedules the reply timer, and moving to HANDSHAKE_RX keeps the next
            // pass from sending again; a timeout puts the state back to HANDSHAKE_TX, which
            // triggers a resend here.
            if(sessionState == STATE_HANDSHAKE_TX){
                doHandshake();
                sessionState=STATE_HANDSHAKE_RX;
            }
            // Same pattern as the handshake: one poll per PERIODIC_TX, then a wait in PERIODIC_RX
            // for the reply or for timerEvent.
            if(sessionState == STATE_PERIODIC_TX){
                infoRequest();
                sessionState = STATE_PERIODIC_RX;
            }
        }
        LoggerHelper.logCommsInfo("audio session","CLOSING SESSION (out of while loop)");
        // The parent is told the session closed before mRX and mTX are released, and
        // MSG_WHAT_TERMINATE is sent only after the timers are cancelled.
        parentHandler.obtainMessage(Messaging.MSG_WHAT_STATUS,Messaging.MSG_STATUS_SESSION_CLOSED,0).sendToTarget();

        mRX.stopRecording();
        mRX = null;
        mTX.releaseATresources();
        mTX = null;

        cancelOneShotTimers();

        // Cancelling the periodic timer here keeps periodicTimerEvent from firing after the thread
        // has ended.
        if(mPeriodicTimer != null){
            mPeriodicTimer.cancel();
            mPeriodicTimerTask = null;
            mPeriodicTimer = null;
        }

        parentHandler.obtainMessage(Messaging.MSG_WHAT_TERMINATE).sendToTarget();
    }
    //==================== run ====================

    private void cancelOneShotTimers(){
        // A Timer cannot be scheduled again after cancel, so each field is set to null and the
        // next send creates a new Timer.
        if(mTimer != null ) {
            mTimer.cancel();
            mTimerTask = null;
            mTimer = null;
        }

        if(mTimerPolling != null ) {
            mTimerPolling.cancel();
            mTimerTaskPolling = null;
            mTimerPolling = null;
        }
    }

    //==================== timerEvent ====================
    private void timerEvent(){
        // Runs on a Timer thread. Both one-shot timers are dropped before the state changes, so
        // the fresh one the main loop schedules when it resends is kept.
        cancelOneShotTimers();

        // Example with MaxRetransmits 3: the first three timeouts raise txRetransmits to 1, 2 and
        // 3 and each triggers a resend; the fourth finds 3, drops the frame, returns to idle and
        // reports MSG_RX_PACKET_TIMEOUT.
        switch(sessionState){
            case STATE_AWAITING_ACK:
                if(txRetransmits < MaxRetransmits){
                    txRetransmits++;
                    sessionState = STATE_RETRANSMIT;
                }else{
                    LoggerHelper.logCommsInfo("audio session","timeout due to no ack");
                    sessionState = STATE_IDLE;
                    parentHandler.obtainMessage(Messaging.MSG_WHAT_RXMSG, Messaging.MSG_RX_PACKET_TIMEOUT, 0).sendToTarget();
                }
                break;
            // Both handshake states are handled because the timer can fire before the loop moves
            // HANDSHAKE_TX to HANDSHAKE_RX; running out of retries ends the whole session, not
            // just the request.
            case STATE_HANDSHAKE_TX:
            case STATE_HANDSHAKE_RX:
                if(handShakeRetries < MaxHandshakeRetries){
                    handShakeRetries++;
                    LoggerHelper.logCommsInfo("audio session","retrying handshake");
                    sessionState = STATE_HANDSHAKE_TX;
                }else{
                    LoggerHelper.logCommsInfo("audio session","handshake timeout");
                    sessionState = STATE_NOT_CONNECTED;
                    parentHandler.obtainMessage(Messaging.MSG_WHAT_STATUS, Messaging.MSG_STATUS_HANDSHAKE_TIMEOUT, 0).sendToTarget();
                    runThread = false;
                }
                break;
            case STATE_PERIODIC_TX:
            case STATE_PERIODIC_RX:
                // Polls keep their own retry count, reset each time periodicTimerEvent starts a
                // poll; running out reports a connection timeout and stops the loop.
                if(periodicRetries < MaxPeriodicRetries){
                    periodicRetries++;
                    LoggerHelper.logCommsInfo("audio session","retying periodic");
                    sessionState = STATE_PERIODIC_TX;
                }else{
                    LoggerHelper.logCommsInfo("audio session","periodic timeout");
                    sessionState = STATE_NOT_CONNECTED;
                    parentHandler.obtainMessage(Messaging.MSG_WHAT_STATUS, Messaging.MSG_STATUS_CONNECTION_TIMEOUT, 0).sendToTarget();
                    runThread = false;
                }
                break;
            default:
        }
    }
    //==================== timerEvent ====================

    //==================== periodicTimerEvent ====================
    private void periodicTimerEvent(){
        // Runs on the periodic Timer thread every PeriodicInterval/2 ms. The flag is cleared on
        // every tick, so with PeriodicInterval 2000 a poll starts at a 1000 ms tick only when
        // nothing was sent or received since the previous tick and the link is idle.
        if(!commsSincePeriodic && sessionState == STATE_IDLE){
            periodicRetries = 0;
            sessionState = STATE_PERIODIC_TX;
        }
        commsSincePeriodic = false;
    }
    //==================== periodicTimerEvent ====================

    //==================== disablePeriodic ====================
    public boolean disablePeriodic(){
        // Stops polling until enablePeriodic or the next handshake response makes a new timer;
        // always returns true.
        if(mPeriodicTimer != null){
            mPeriodicTimer.cancel();
            mPeriodicTimer = null;
            mPeriodicTimerTask = null;
        }
        return true;
    }
    //==================== disablePeriodic ====================

    //==================== enablePeriodic ====================
    public boolean enablePeriodic(){
        // Does nothing when a periodic timer already exists, so repeated calls do not stack
        // timers; the period is half of PeriodicInterval, as in processReceivedPacket.
        if(mPeriodicTimer == null){
            mPeriodicTimer = new Timer();
            mPeriodicTimerTask = new TimerTask() {
                @Override
                public void run() {
                    periodicTimerEvent();
                }
            };
            mPeriodicTimer.scheduleAtFixedRate(mPeriodicTimerTask,PeriodicInterval/2,PeriodicInterval/2);
        }
        return true;
    }
    //==================== enablePeriodic ====================

    //==================== closeThread ====================
    public void closeThread(){
        // Only asks the loop to stop; cleanup and the closed and terminate messages happen on the
        // Messenger thread after its current pass.
        runThread = false;
    }
    //==================== closeThread ====================

    //==================== build packet for transmission ====================
    private byte[]  txBuildPacket(byte[] data, byte packetTypeID, byte sequenceNr) {
        // Size is 5 header bytes, the payload and one checksum byte; the length field counts only
        // the packet ID, the sequence number and the payload, so a 3-byte payload gives a 9-byte
        // frame with length 5.
        byte[] packet = new byte[5 + data.length + 1];
        int length = packet.length - 4; // do not take startbyte, length(2) or crc byte into account

        packet[0] = START_BYTE;
        // Length is written big-endian across two bytes.
        packet[1] = (byte) ((length & 0xFF00) >> 8);
        packet[2] = (byte) ((length & 0x00FF));
        packet[PACKET_IDX_PACKET_ID] = packetTypeID;
        packet[PACKET_IDX_SEQ_NR] = sequenceNr;

        System.arraycopy(data, 0, packet, PACKET_IDX_PAYLOAD, data.length);

        // The checksum byte is the two's-complement negative of the byte sum over everything after
        // the start byte, so the receiver's sum over those bytes plus the checksum is zero.
        // Example: an ACK with sequence 7 has bytes 0x00, 0x02, 0x01, 0x07 summing to 10, so the
        // checksum is 246 and 10 + 246 wraps to 0.
        byte crc = 0;
        for (int i = 1; i < packet.length - 1; i++) {
            crc+= packet[i];
        }

        crc = (byte)(255 - crc + 1);
        packet[packet.length - 1] = crc;

        return packet;
    }
    //==================== build packet for transmission ====================

    //==================== addToQueue ====================
    public boolean addToQueue(byte[] data){
        // Returns false without queuing when the queue already holds TxMaxQueueSize entries; the
        // array is stored as given and framed only when the loop sends it.
        if (txQueue.size() >= TxMaxQueueSize)
            return false;

        txQueue.add(data);
        return true;
    }
    //==================== addToQueue ====================

    public void startHandshake(){
        // Only sets state; the loop thread sends the request on its next pass. Resetting
        // rxFirstPacket lets the first data frame of the new session in whatever sequence number
        // it carries.
        handShakeRetries = 0;
        rxFirstPacket = true;
        sessionState = STATE_HANDSHAKE_TX;
    }

    //==================== doHandshake ====================
    private void doHandshake(){
        // The request payload is one byte, RxSamplesPerBit cast to byte; the sequence byte is 0
        // because info frames are not matched by sequence.
        byte[] data = new byte[1];
        data[0] = (byte)RxSamplesPerBit;
        pollPacket = txBuildPacket(data, PACKET_ID_INFO_REQUEST, (byte) 0);
        // Sent through mTX.sendHandshake rather than sendMessage, and its reply timer uses
        // HandshakeTimeout, where periodic polls use AckTimeoutShort.
        mTX.sendHandshake(pollPacket);

        mTimerPolling = new Timer();
        mTimerTaskPolling = new TimerTask() {
            @Override
            public void run() {
                timerEvent();
            }
        };
        mTimerPolling.schedule(mTimerTaskPolling,HandshakeTimeout);
    }
    //==================== doHandshake ====================

    //==================== transmitNextPacket ====================
    private void transmitNextPacket(){
        // The sequence number is raised before framing, so the frame and the ACK check in
        // processReceivedPacket use the same value, and the state becomes AWAITING_ACK before the
        // send.
        commsSincePeriodic = true;
        SequenceNr++;
        // The loop only calls this when size() was above zero, so remove() has a head to take.
        txPacket = txBuildPacket(txQueue.remove(), PACKET_ID_DATA_PACKET, SequenceNr);
        sessionState = STATE_AWAITING_ACK;

        int retVal = mTX.sendMessage(txPacket);
        // A send failure is reported but the ACK timer is still started, so the frame is retried
        // through the normal timeout path.
        if(retVal < 0){
            parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_TX_FAIL,0).sendToTarget();
        }

        // A new frame starts with a fresh retransmit count.
        txRetransmits = 0;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                timerEvent();
            }
        };
        // Frames longer than AckTimeoutDiffLen bytes, counting header and checksum, wait
        // AckTimeoutLong for their ACK; shorter ones wait AckTimeoutShort.
        if(txPacket.length > AckTimeoutDiffLen) {
            mTimer.schedule(mTimerTask, AckTimeoutLong);
        } else {
            mTimer.schedule(mTimerTask, AckTimeoutShort);
        }
    }
    //==================== transmitNextPacket ====================

    //==================== retransmitPacket ====================
    private void retransmitPacket(){
        // Returns when no data frame has been sent yet, as when a NACK arrives first.
        if(txPacket == null)
            return;

        // Resends the same bytes and sequence number, so the receiver's duplicate check can drop a
        // second copy; txRetransmits is counted in timerEvent, so NACK resends do not use up
        // retries.
        sessionState = STATE_AWAITING_ACK;
        int retVal = mTX.sendMessage(txPacket);
        if(retVal < 0){
            parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_TX_FAIL,0).sendToTarget();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                timerEvent();
            }
        };
        if(txPacket.length > AckTimeoutDiffLen) {
            mTimer.schedule(mTimerTask, AckTimeoutLong);
        } else {
            mTimer.schedule(mTimerTask, AckTimeoutShort);
        }
    }
    //==================== retransmitPacket ====================

    //==================== processReceivedPacket ====================
    private void processReceivedPacket(byte[] packet) {
        short packetLen;

        // Checks run as minimum length, start byte, declared length, checksum; any failure logs
        // and drops the frame with no reply, leaving the sender's timer to cause a resend.
        if(packet.length < 6) { //mininum length
            LoggerHelper.logCommsInfo("info","packet RX-Invalid length 1");
            LoggerHelper.logCommsPacket("info packet RX- packet:",packet);
            return;
        }

        //first byte
        if(packet[0] != START_BYTE){
            LoggerHelper.logCommsInfo("info","packet RX-Illegal start byte");
            LoggerHelper.logCommsPacket("info packet RX- packet:",packet);
            return;
        }

        //second and third bytes
        packetLen = (short)(((rxMsgBuf[1] & 0xFF)<<8) + (rxMsgBuf[2] & 0xFF));
        // The length field leaves out the start byte, both length bytes and the checksum, so a
        // valid frame is exactly 4 bytes longer than it declares.
        if(packet.length != packetLen + 4){
            LoggerHelper.logCommsInfo("info", "packet RX-Invalid length 2");
            LoggerHelper.logCommsPacket("info packet RX- packet:",packet);
            return;
        }

        byte checksum = 0;
        // Summing from index 1 through the checksum byte gives zero for a frame built the way
        // txBuildPacket builds one.
        for (int i = 1; i < packet.length; i++) {
            checksum += packet[i];
        }
        if(checksum != 0) {
            LoggerHelper.logCommsInfo("info", "packet RX-CRC failure");
            LoggerHelper.logCommsPacket("info packet RX- packet:",packet);
            return;
        }

        byte packetID = packet[PACKET_IDX_PACKET_ID];
        switch(packetID) {
            case PACKET_ID_DATA_PACKET: {

                // Every data frame that passes the checks is ACKed, duplicates included, so a
                // sender whose earlier ACK was lost stops resending.
                commsSincePeriodic = true;
                int validPayload = 0;
                respPacket = txBuildPacket(new byte[0], PACKET_ID_ACK, packet[PACKET_IDX_SEQ_NR]);
                int retVal = mTX.sendMessage(respPacket);
                if (retVal < 0) {
                    parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR, Messaging.MSG_ERR_TX_FAIL, 0).sendToTarget();
                }

                if (rxFirstPacket) {
                    rxFirstPacket = false;
                    rxLastSeqNr = packet[PACKET_IDX_SEQ_NR];
                    validPayload = 1;
                } else {
                    // Only back-to-back copies are caught: a frame is dropped when its sequence
                    // number equals the one just before it, and the stored number is updated
                    // either way.
                    if (rxLastSeqNr == packet[PACKET_IDX_SEQ_NR]) {
                        // duplicate packet, payload was already delivered
                    } else {
                        validPayload = 1;
                    }
                    rxLastSeqNr = packet[PACKET_IDX_SEQ_NR];
                }

                if (validPayload == 1) {
                    // Payload is everything between the sequence byte and the checksum, so a
                    // 9-byte frame yields 3 bytes; an empty payload still produces a message with
                    // a zero-length array.
                    byte[] payload = new byte[packet.length - PACKET_IDX_PAYLOAD - 1];
                    System.arraycopy(packet, PACKET_IDX_PAYLOAD, payload, 0, packet.length - PACKET_IDX_PAYLOAD - 1);

                    parentHandler.obtainMessage(Messaging.MSG_WHAT_RXMSG, Messaging.MSG_RX_PACKET_PASS, 0, payload).sendToTarget();
                }
                break;
            }

            case PACKET_ID_INFO_REQUEST:
                // Answers a peer's info request with the bytes set by setVersion, sequence 0.
                respPacket = txBuildPacket(version, PACKET_ID_INFO_RESPONSE, (byte) 0);
                int retVal = mTX.sendMessage(respPacket);
                if (retVal < 0) {
                    parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR, Messaging.MSG_ERR_TX_FAIL, 0).sendToTarget();
                }
                break;
            case PACKET_ID_INFO_RESPONSE:
                // A response during the handshake opens the session and starts the periodic timer,
                // cancelling any earlier one first so only one runs.
                if(sessionState == STATE_HANDSHAKE_TX || sessionState == STATE_HANDSHAKE_RX){ //we just received our handshake response
                    sessionState = STATE_IDLE;

                    parentHandler.obtainMessage(Messaging.MSG_WHAT_STATUS, Messaging.MSG_STATUS_SESSION_OPEN, 0).sendToTarget();

                    if(PeriodicPollingEnabled){
                        if(mPeriodicTimer != null) {
                            mPeriodicTimer.cancel();
                            mPeriodicTimer = null;
                            mPeriodicTimerTask = null;
                        }
                        mPeriodicTimer = new Timer();
                        mPeriodicTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                periodicTimerEvent();
                            }
                        };
                        // A PeriodicInterval below 2 gives a zero period, which Timer rejects with
                        // an exception; catching it here leaves the session open, just without
                        // polling.
                        try {
                            mPeriodicTimer.scheduleAtFixedRate(mPeriodicTimerTask, PeriodicInterval / 2, PeriodicInterval / 2);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // A response to a periodic poll returns the link to idle so queued frames can go
                // out.
                if(sessionState == STATE_PERIODIC_TX || sessionState == STATE_PERIODIC_RX){ //we just received our poll response
                    sessionState = STATE_IDLE;
                }

                String serial = "";
                if(packet.length > PACKET_IDX_PAYLOAD+2) {
                    serial = Character.toString((char)((packet[PACKET_IDX_PAYLOAD]&0x0F)+0x30)).concat(".")
                        .concat(Character.toString((char)(((packet[PACKET_IDX_PAYLOAD+1]&0xF0)>>4)+0x30)))
                        .concat(Character.toString((char)((packet[PACKET_IDX_PAYLOAD+1]&0x0F)+0x30)));
                }

                if(packet.length > PACKET_IDX_PAYLOAD+3) {
                    // The third payload byte holds the battery level in its low 7 bits and a flag
                    // in the top bit, sent as arg1 and arg2; 0x85 gives level 5 with flag 1. It
                    // needs at least 3 payload bytes, a frame of 9 or more bytes.
                    byte battField = packet[PACKET_IDX_PAYLOAD + 2];
                    int battLevel = battField & 0x7F;
                    if((battField & 0x80) == 0x80){
                        parentHandler.obtainMessage(Messaging.MSG_WHAT_BATT_INFO, battLevel, 1).sendToTarget();
                    }else{
                        parentHandler.obtainMessage(Messaging.MSG_WHAT_BATT_INFO, battLevel, 0).sendToTarget();
                    }
                }

                // The reply timer is cancelled for any info response so it cannot fire timerEvent
                // after the reply arrived.
                if(mTimerPolling != null) {
                    mTimerPolling.cancel();
                    mTimerTaskPolling = null;
                    mTimerPolling = null;
                }
                break;
            case PACKET_ID_ACK:

                commsSincePeriodic = true;

                // An ACK carrying any other sequence number, such as a late one for an earlier
                // frame, is ignored and the ACK timer keeps running.
                if(packet[PACKET_IDX_SEQ_NR] == SequenceNr) {
                    //reset to idle
                    sessionState = STATE_IDLE;
                    if(mTimer != null ) {
                        mTimer.cancel();
                        mTimerTask = null;
                        mTimer = null;
                    }
                }
                break;
            case PACKET_ID_NACK:
                // A NACK cancels the pending ACK timer and resends at once; retransmitPacket
                // schedules a new timer.
                if(mTimer != null ) {
                    mTimer.cancel();
                    mTimerTask = null;
                    mTimer = null;
                }
                retransmitPacket();
                break;
            default:
                LoggerHelper.logCommsInfo("info","Unknown packet ID!");
                parentHandler.obtainMessage(Messaging.MSG_WHAT_DEBUG, "Unknown Packet ID!").sendToTarget();
        }
    }
    //==================== processReceivedPacket ====================

    public void setVersion(byte[] ver){
        // Must be set before a peer's info request arrives, since the reply frames these bytes as
        // its payload.
        Messenger.version=ver;
    }

    public int getMaxTxLength(){
        // mTX exists only from the start of run until its cleanup, so -1 means no session is
        // active.
        if(mTX == null) return -1;

        return mTX.getMaxTxPacketLen();
    }

    private void infoRequest(){
        // Counts as traffic, so the next periodic tick clears the flag instead of sending another
        // poll.
        commsSincePeriodic = true;
        byte[] data = new byte[1];
        data[0] = (byte)RxSamplesPerBit;
        pollPacket = txBuildPacket(data, PACKET_ID_INFO_REQUEST, (byte) 0);
        // Unlike the handshake, polls go through sendMessage and wait only AckTimeoutShort for the
        // response.
        int retVal = mTX.sendMessage(pollPacket);
        if(retVal < 0){
            parentHandler.obtainMessage(Messaging.MSG_WHAT_ERROR,Messaging.MSG_ERR_TX_FAIL,0).sendToTarget();
        }

        mTimerPolling = new Timer();
        mTimerTaskPolling = new TimerTask() {
            @Override
            public void run() {
                timerEvent();
            }
        };
        mTimerPolling.schedule(mTimerTaskPolling,AckTimeoutShort);
    }
}
