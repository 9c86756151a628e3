package com.belrirex.sdk.audio_interface;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import co.za.EM.CommsLib.CommsDriver;

import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.remote_debug.RemoteLogger;

/**
 * Receives CommsDriver events as Handler messages, so handleMessage runs on the looper of the
 * thread that built this manager.
 */
public class EMAudioInterfaceManager extends Handler
{
	
	private static final String CONTEXT_NAME = "[EMAudioInterfaceManager]";
	
	private CommsDriver mCommsDriver;
	private EMAudioInterfaceProcessor currentProcessor= null;
	private byte[] lastPacketSent;
	private Bundle lastDriverConfig;

    Context context;
	
	public EMAudioInterfaceManager(Context context)
	{
		super();
        this.context = context;
		mCommsDriver= new CommsDriver(this, context, false);
        RemoteLogger.touch();
	}
	
	/**
	 * Discontinue comm sense activity.
	 */
	public void disablePolling()
	{
		mCommsDriver.disablePeriodicPolling();
	}
	
	/**
	 * Enable comm sense activity, when required.
	 */
	public void enablePolling()
	{
		mCommsDriver.enablePeriodicPolling();
	}
	
	/**
	 * Get the version of the EMCommSense driver.
	 * @return the driver version
	 */
	public String getVersion()
	{
		return mCommsDriver.getVersion();
	}
	
	/**
	 * Open an audio session for using driver session config
	 * @param config configuration
	 * @return true if opened
	 */
	public boolean openSession(Bundle config) throws EMAudioInterfaceException
	{
		// The config is kept so the no-argument openSession can reopen after a lost connection.
		// The pending packet is cleared so a new session does not resend it.
		lastDriverConfig= config;
		lastPacketSent= null;
		if(!mCommsDriver.openSession(config))
		{
			// Any false result from the driver is reported as "Already Open", and callers match
			// this exact text.
			throw new EMAudioInterfaceException("Already Open");
		}
		return true;
	}
	public boolean openSession() throws EMAudioInterfaceException
	{
		// Only works after openSession(config) and before closeSession, which clears the stored
		// config.
		if(lastDriverConfig==null){	throw new EMAudioInterfaceException("Driver already configured");}
		return this.openSession(lastDriverConfig);
	}
	
	/**
	 * Close an audio session.
	 * @return true if closing
	 */
	public boolean closeSession()
	{
		lastDriverConfig= null;
		lastPacketSent= null;
		return mCommsDriver.closeSession();
	}
	
	/**
	 * Is an audio session is currently open?
	 * Note: the session may be open, but the remote end may be unresponsive.
	 * @return true if session open
	 */
	public boolean isSessionOpen()
	{
		return mCommsDriver.isSessionOpen();
	}
	
	/**
	 * Send a packet of data to the audio interface
	 * @param data packet to send
	 * @return the driver's send result
	 */
    public boolean sendPacket(byte[] data)
    {
        LoggerHelper.logInfo(CONTEXT_NAME, "Sending Data\n" + data);
        LoggerHelper.logPacket(CONTEXT_NAME, data);
        // Polling stays paused while a packet is in flight. It is re-enabled when any packet-state
        // message (what 2) arrives.
        disablePolling();
    	// Kept so the handler can resend it on session reopen, retransmit timeout or full TX
    	// queue.
    	lastPacketSent= data;
    	return mCommsDriver.sendPacket(data);
    }

    /**
	 * @return the currentProcessor
	 */
	public EMAudioInterfaceProcessor getCurrentProcessor()
	{
		synchronized (this)
		{
			return currentProcessor;
		}
	}

	/**
	 * Set the Processor responsible for handling events.
	 * @param currentProcessor the currentProcessor to set
	 */
	public void setCurrentProcessor(EMAudioInterfaceProcessor currentProcessor)
	{
		synchronized (this)
		{
			this.currentProcessor= currentProcessor;
		}
	}

	/**
	 * Dispatch driver messages to the current processor.
	 */
	@Override
	public synchronized void handleMessage(Message msg)
	{
		if(currentProcessor==null)
		{
			LoggerHelper.logInfo(CONTEXT_NAME, "Message received, no processor");
			return;
		}
		switch(msg.what)
		{
			// audio session state change
			case 1:
				switch(msg.arg1)
				{
					case 0:
						// A packet was still pending when the session opened, so it is resent and
						// onSessionOpen is not called.
						if(lastPacketSent!=null)
						{
							mCommsDriver.sendPacket(lastPacketSent);
						}
						else
						{
							currentProcessor.onSessionOpen();
						}
						break;
					case 5:
					case 2:
						LoggerHelper.logInfo(CONTEXT_NAME, "audio session - " + msg.arg1);
						currentProcessor.onSessionClosed();
						break;
					case 3:
						currentProcessor.onConnectionLost();
						break;
				}
				break;
			// packet state
			case 2:
				enablePolling();
				switch(msg.arg1)
				{
					case 0:
						// Cleared before the callbacks so a later session open does not resend a
						// packet that was already answered.
						lastPacketSent=null;
                        if(msg.obj!=null)
						{
							LoggerHelper.logInfo(CONTEXT_NAME, "Success in receiving packet.");
							LoggerHelper.logInfo(CONTEXT_NAME, "Packet-" + EMAudioInterUtils.byteArrConverter((byte[]) msg.obj));
                            // Any exception here, including one thrown by onPacketSuccess, is
                            // logged and swallowed so dispatch continues.
                            try
							{
                                // Byte 6 holds the command code, masked to 0-255. Shorter packets
                                // skip remote logging but still reach onPacketSuccess.
                                if (((byte[]) msg.obj).length >= 7)
                                {
                                    int command = ((byte[]) msg.obj)[6] & 0xFF;
                                    // command responses that are forwarded to the remote logger
                                    int commands[] = {1, 2, 3, 7, 9, 10,
                                            15, 24, 14, 15, 16, 23,
                                            24, 25, 30, 35, 36,
                                            42, 50, 255};

                                    for (int responses : commands) {
                                        if (command == responses) {
                                            RemoteLogger.setData("Adapter cmd", (byte[]) msg.obj, "Cmd Resp");
                                            RemoteLogger.commit("Adapter cmd");
                                            break;
                                        }
                                    }
                                }


								currentProcessor.onPacketSuccess(msg.obj);
							}
							catch(Exception e)
							{
								LoggerHelper.logInfo(CONTEXT_NAME, "Unpack Exception");
								e.printStackTrace();
							}
						}
						break;
					case 3:
						currentProcessor.onPacketInvalid();
						break;
					case 1:
						currentProcessor.onPacketNoSession(lastPacketSent);
						break;
					case 2:
						currentProcessor.onPacketErrorTimeout(lastPacketSent);
						break;
					case 4:
						LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - TX queue full.");
						currentProcessor.onPacketTxQueueFull(lastPacketSent);
						break;
				}
				break;
			// battery state
			case 4:
				// Only charge states 0 and 1 are forwarded. Other arg2 values are dropped.
				if(msg.arg2==0)
				{
					currentProcessor.onBatteryStatus(msg.arg1, msg.arg2);
				}
				if(msg.arg2==1)
				{
					currentProcessor.onBatteryStatus(msg.arg1, msg.arg2);
				}
				break;
			
			// debug
			case 3:
				currentProcessor.onDebug(msg.obj);
				break;
		}
		
	}
}
