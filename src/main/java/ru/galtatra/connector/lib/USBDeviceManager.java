/*
 * Finds an attached USB payment terminal and moves raw bytes to and from it, either through the
 * paxusb_2 helper or by claiming a bulk interface directly with Android's USB host API. Connect
 * must succeed before Write or Read are useful: it sets the static termType, which picks the path
 * that Write, Read and Disconnect take. Connect records its outcome in state, Write and Read
 * record exceptions there, and callers read it through getResult. termType and paxUsb are static,
 * so all instances share them, and each new instance replaces paxUsb.
 */
package ru.galtatra.connector.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import paxusb.paxusb_2;
import ru.galtatra.connector.lib.PosExchange.Result;

public class USBDeviceManager {

	/**
	 * Chosen by Connect; while it is TYPE_UNKNOWN, Write and Read do nothing and return 0.
	 */
	private enum TerminalType { TYPE_UNKNOWN, TYPE_PAX, TYPE_VERIFONE }
	private static TerminalType
		termType = TerminalType.TYPE_UNKNOWN;
	private static paxusb_2
		paxUsb = null;
	
    private static final String
		ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbDevice	
    	Usb_Device = null;
    private UsbInterface
    	mInterface = null;
    private UsbEndpoint
    	mOutEndpoint = null,
    	mInEndpoint = null;
    private UsbDeviceConnection
    	mConnection = null;
    private boolean
    	hasPermission = false;
    Context
    	context = null;
    private PosExchange.Result
    	state = Result.DONE;

	PendingIntent
		mPermissionIntent;
	private UsbManager
    	mUsbManager;
    
    public 	USBDeviceManager(Context context) {
    	mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);        
        this.context = context;
        paxUsb = new paxusb_2(mUsbManager);

        Utils.logDebug("checking USB PAX adapter");
	}

    public PosExchange.Result getResult() {
    	return state;
    }

    private void setResult(PosExchange.Result state) {
    	this.state = state;
    }
     
    public boolean Connect() {
    	
        // The same broadcast intent is handed to every permission request below; the answer to the
        // system's permission dialog arrives later, so hasPermission only reflects permission
        // already granted at this moment.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

        boolean bRC = false;
        for (UsbDevice device:mUsbManager.getDeviceList().values()) {
        	
            mUsbManager.requestPermission(device, mPermissionIntent);
            // A device the app may already open is first treated as a direct bulk device;
            // otherwise the PAX helper is asked for permission, and a device that neither path
            // accepts is skipped.
            if (mUsbManager.hasPermission(device)) { 
                termType = TerminalType.TYPE_VERIFONE; 
            } else if (paxUsb != null && 0 <= paxUsb.requestPermission(device, mPermissionIntent)) { 
                termType = TerminalType.TYPE_PAX; 
            } else continue;
            
            bRC = true;
            hasPermission = true;

            // A PAX connect that returns 0 ends the search and leaves the endpoint fields unused.
            if (paxUsb != null && 0 == paxUsb.connect(device)) {
            	termType = TerminalType.TYPE_PAX;
            	Usb_Device = device;
				Utils.logAdvanced("PosExchange connected");
				setResult(Result.DONE);
            	break;
            }

            // The endpoint fields are not cleared between interfaces, so the first bulk OUT and
            // first bulk IN seen on this device are kept, and the interface on which the pair
            // becomes complete is the one recorded.
            for(int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                
                for(int j = 0; j < intf.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = intf.getEndpoint(j);
                    if(endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        
                    	if( (mOutEndpoint == null) && (endpoint.getDirection() == UsbConstants.USB_DIR_OUT))  {
                    		mOutEndpoint = endpoint;                       		 
                    	} else if((mInEndpoint == null) && (endpoint.getDirection() == UsbConstants.USB_DIR_IN)) {
                    		mInEndpoint = endpoint;
                    	}
                    }
                }
                if(mOutEndpoint != null && mInEndpoint != null) {
                	mInterface = intf;
                	
                    break;
                }
            }

            // Once the device is opened the loop stops whether or not the claim works; a failed
            // claim undoes the connection and reports USB_DEVICE_ERROR.
            if( (mOutEndpoint != null) && (mInEndpoint != null) ){ 
                mConnection = mUsbManager.openDevice(device);
                if(mConnection != null) {
                    // Passing true forces the claim, detaching any kernel driver bound to the
                    // interface.
                    if(mConnection.claimInterface(mInterface, true)) {
                    	termType = TerminalType.TYPE_VERIFONE;
                    	Usb_Device = device;  
						Utils.logAdvanced("PosExchange connected");
						setResult(Result.DONE);
                    } else {
                        mConnection.releaseInterface(mInterface);
                        mConnection.close();
                        mConnection = null;
                        mInterface = null;
                        mInEndpoint = null;
                        mOutEndpoint = null;
						Utils.logAdvanced("PosExchange connected error");
	                    setResult(Result.USB_DEVICE_ERROR);
                        bRC = false;
                    }
                    break;
                }
            }

            // Reached only when no endpoint pair was found or openDevice returned null; the short
            // pause comes before the next device is tried.
            try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
            // this device could not be opened: success only if a later device connects
            bRC = false;
            mInterface = null;
            mInEndpoint = null;
            mOutEndpoint = null;
        }
        
        bRC = bRC && (hasPermission == true);

		// No device was accepted by either path. hasPermission is not reset at the start of
		// Connect, so after an earlier successful call this branch does not run.
		if (!hasPermission) {
			setResult(Result.USB_DEVICE_NOT_FOUND);
			bRC = false;
		}

        return bRC;
    }

    public void Disconnect() {     
    	if(termType == TerminalType.TYPE_PAX) {
    		paxUsb.disconnect();    		
    	} else if (termType == TerminalType.TYPE_VERIFONE && mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
            mInterface = null;
            mInEndpoint = null;
            mOutEndpoint = null;            
    	}
    	// Cleared on every path, so Write and Read return 0 until the next Connect.
    	termType = TerminalType.TYPE_UNKNOWN;
    }

	/**
	 * Returns the number of bytes sent, or the negative bulkTransfer code if the first chunk
	 * fails; an exception sets SEND_ERROR and returns the count reached so far.
	 */
	public int Write(byte[] data, int size) {
        int rc = 0, part_size;
        try {
            if(termType == TerminalType.TYPE_PAX) {
                rc = paxUsb.write(data, size);
            } else if (termType == TerminalType.TYPE_VERIFONE) {
            	int max_size = mOutEndpoint.getMaxPacketSize();
            	// rc holds the number of bytes already sent
            	for (; rc < size; rc += part_size) {
                // Data goes out in chunks of at most one max packet, each with a 300 ms timeout;
                // 150 bytes with a 64-byte packet go as 64, 64 and 22. A return of 0 leaves
                // part_size at the requested length, so the loop advances as if the chunk went
                // out, while a short positive return advances by what was actually sent.
                part_size = Math.min(size - rc, max_size);
                    int sent = mConnection.bulkTransfer(mOutEndpoint, data, rc, part_size, 300);
                    if (sent != 0) part_size = sent;
                    // A negative return after some bytes went out returns the partial count
                    // instead of the error.
                    if (part_size < 0)
                    {
                        if (rc == 0) rc = part_size;
                        break;
                    }
                }
            }
        } catch (Exception e)  {			
        	setResult(Result.SEND_ERROR);
		}

        Utils.logDebug("Write("+size+") result "+rc);
        return rc;
    }

    public int Read(byte[] data, int size) {
        int rc = 0;
        try {
            if(termType == TerminalType.TYPE_PAX) {
                rc = paxUsb.read(data, size);
            } else if (termType == TerminalType.TYPE_VERIFONE) {
                // A single bulk transfer capped at one max packet with a 50 ms timeout, so a
                // caller needing more bytes must call again; the result is a byte count or a
                // negative bulkTransfer code, as on timeout.
                int part_size = Math.min(size, mInEndpoint.getMaxPacketSize());
                rc = mConnection.bulkTransfer(mInEndpoint, data, part_size, 50);
			}           
        } catch (Exception e)  {			
        	setResult(Result.READ_ERROR);
		}
        
        return rc;
    }
}
