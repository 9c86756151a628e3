package com.belrirex.sdk.audio_interface;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.entry.Edge;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferred;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Maps driver events from EMAudioInterfaceManager to device state changes and settles the pending
 * open promise.
 */
public class EMAudioInterfaceProcessor
{
	private static final String CONTEXT_NAME = "[EMAudioInterfaceProcessor]";
	private static EMAudioInterfaceProcessor instance = null;

	private EMAudioInterfaceManager interfaceManager;

	DeferredObject openDeferred;

	public EMAudioInterfaceProcessor(EMAudioInterfaceManager interfaceManagerToUse) {
		interfaceManager = interfaceManagerToUse;
	}

	/**
	 * The argument is used only on the first call. Later calls return the existing instance
	 * whatever manager is passed.
	 */
	public synchronized static EMAudioInterfaceProcessor getInstance(EMAudioInterfaceManager interfaceManagerToUse)
	{
		if(instance == null)
		{
			instance = new EMAudioInterfaceProcessor(interfaceManagerToUse);
		}
		return instance;
	}
    /**
	 * Open comm session
	 * @param config driver session configuration
	 * @return promise resolved when the session is open
	 */
	public Promise openSession(Bundle config) throws EMAudioInterfaceException
	{
		// Replaces any earlier deferred, so onSessionOpen settles only the most recent open
		// request.
		openDeferred = new TimedDeferred(5000L, "openSession");
		try
		{
			interfaceManager.openSession(config);
		}
		catch (EMAudioInterfaceException e)
		{
			// A refusal from the driver is taken to mean the session exists, so the state is set
			// and the promise resolves instead of rejecting.
			if(e.getMessage().contentEquals("Already Open")){
				Edge.setState(Device.state.OPENSESSION);
				openDeferred.resolve("Already Open");
			}else {
                openDeferred.reject(e.getMessage());
			}
		}

        return openDeferred.promise();
	}
	/**
	 * Open comm session
	 * @param config driver session configuration
	 * @param deferred deferred to settle with the outcome
	 * @return promise resolved when the session is open
	 */
	public Promise openSession(Bundle config, TimedDeferred deferred) throws EMAudioInterfaceException
	{
		openDeferred = deferred;
		try
		{
			interfaceManager.openSession(config);
		} catch (EMAudioInterfaceException e)
		{
			// Same "Already Open" handling as the single-argument overload.
			if(e.getMessage().contentEquals("Already Open")){
				Edge.setState(Device.state.OPENSESSION);
				openDeferred.resolve("Already Open");
			} else {
				openDeferred.reject(e.getMessage());
			}
		}
		return openDeferred.promise();
	}

    /**
	 * Received when a session has been successfully open.
	 */
	public void onSessionOpen()
	{
		Edge.setState(Device.state.OPENSESSION);
		LoggerHelper.logInfo(EMAudioInterfaceProcessor.class.toString(), "Session Opened");
		// Needs an earlier openSession call on this object, since openDeferred is otherwise null.
		openDeferred.resolve("Success");
	}

	/**
	 * Received when a session fails to open.
	 */
	public void onSessionOpenTimeout()
	{

	}


	/**
	 * Called when session cannot be opened.
	 */
	public void onAdapterNotPresent() {

	}

	/**
	 * Called when the connection times out.
	 */
	public void onConnectionTimeout()
	{
		LoggerHelper.logInfo("DSHTAG", "connection timed out");
	}

	/**
	 * Called when the connection to the remote device is lost or not responding; reopens the session.
	 */
	public void onConnectionLost()
	{
		try
		{
			// Reopens with the config stored by the manager and throws if closeSession has run
			// since.
			interfaceManager.openSession();
		}
		catch(EMAudioInterfaceException eme)
		{
			eme.printStackTrace();
		}
	}
	/**
	 * Called when a session closes.
	 */
	public void onSessionClosed()
	{
		Edge.setState(Device.state.LOGIN);
	}
    
    /**
	 * Called when a packet is received successfully.
	 */
	public void onPacketSuccess(Object data) throws EMAudioInterfaceException
	{
		LoggerHelper.logInfo(CONTEXT_NAME, "Success in receiving packet.");
		if(data!=null)
		{
			LoggerHelper.logInfo(CONTEXT_NAME, "Packet-" + EMAudioInterUtils.byteArrConverter((byte[]) data));
		}
	}
    
    /**
	 * Called when a packet is passed into sendPacket, while there isn't currently a session open
	 */
	public void onPacketNoSession(byte[] data)
	{
		LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - Session not open.");
		try {
			interfaceManager.openSession();
		}catch (EMAudioInterfaceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when a packet times out, but allowed to retransmit
	 */
	public void onPacketErrorTimeout(byte[] data)
	{	
		LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - Re-transmit timeout.");
		// Resends the manager's last packet. sendPacket pauses polling again.
		interfaceManager.sendPacket(data);
	}
	
    /**
	 * Called when a packet errors out.
	 */
	public void onPacketInvalid()
	{
		LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - invalid packet.");
	}
    
	/**
	 * Called when the client tries to send or the server tries to respond
	 * but theres too much data in the tx queue. 
	 * Wait a bit and try re-sending.
	 * @param data packet to resend
	 */
	public void onPacketTxQueueFull(byte[] data)
	{
		LoggerHelper.logInfo(CONTEXT_NAME, "Packet error - TX queue full.");
		try
		{
			// This runs inside the manager's handleMessage, so the 250 ms sleep also delays every
			// other driver message.
			Thread.sleep(250L);
		}
		catch(InterruptedException ie)
		{
			// Ignore
		}
		interfaceManager.sendPacket(data);
	}
    
    /**
     * Called when ever a battery monitor ping is recieved back from the device
     * allowing the UI to show the current battery level. 
     * @param battleVoltage is the battery level
     * @param chargeLevel is the charging state
     */
    public void onBatteryStatus(int battleVoltage, int chargeLevel)
    {
    	LoggerHelper.logInfo("Battery", String.valueOf(battleVoltage) + " : " + String.valueOf(chargeLevel));
		Intent intent = new Intent(Edge.BATTERY_BROADCAST_FILTER);
		intent.putExtra(Edge.BATTERY_LEVEL, battleVoltage);
		intent.putExtra(Edge.BATTERY_CHARGING, chargeLevel);
		// Delivered only in-process, to receivers registered for Edge.BATTERY_BROADCAST_FILTER.
		LocalBroadcastManager.getInstance(Edge.getApplicationContext()).sendBroadcast(intent);
    }
    
    /**
	 * Called when a debug string is received.
	 */
	public void onDebug(Object data)
	{
		LoggerHelper.logDebug(CONTEXT_NAME, "Debug: " + data);
	}
    
    /**
	 * Is the audio session currently open?
	 * @return true if open
	 */
	public boolean isSessionOpen()
	{
		return interfaceManager.isSessionOpen();
	}
    
}
