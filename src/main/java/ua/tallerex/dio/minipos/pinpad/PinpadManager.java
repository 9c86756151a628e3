/*
 * Keeps one shared pinpad connection: the connector, the com.datecs Pinpad built over its streams,
 * the DeviceInfo read when connecting, and an allowed flag. init releases any earlier connection
 * first. It then talks to the new pinpad outside the lock and publishes the connector, pinpad and
 * info together inside it. release clears all state, allowed included, so a new connection starts
 * disallowed until setAllowed is called again.
 */
package ua.tallerex.dio.minipos.pinpad;

import com.datecs.pinpad.DeviceInfo;
import com.datecs.pinpad.Pinpad;

import java.io.IOException;

import ua.tallerex.dio.minipos.connectivity.AbstractConnector;

/** Holds the one connected pinpad. */
public class PinpadManager {
    public static final PinpadManager instance = new PinpadManager();

    private static final byte[] LED_ON = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private static final byte[] LED_OFF = {0, 0, 0};

    private AbstractConnector connector;
    private Pinpad pinpad;
    private DeviceInfo deviceInfo;
    private boolean allowed;

    private PinpadManager() {
    }

    /** Talks to the pinpad on the connector; the caller closes the connector if this throws. */
    public void init(AbstractConnector connector) throws IOException {
        release();
        Pinpad newPinpad = new Pinpad(connector.getInputStream(), connector.getOutputStream());
        // If identification throws, nothing has been stored yet, so the manager stays empty and
        // the new connector is the caller's to close.
        DeviceInfo info = newPinpad.getIdentification();
        synchronized (this) {
            this.connector = connector;
            deviceInfo = info;
            pinpad = newPinpad;
        }
    }

    public synchronized Pinpad pinpad() {
        return pinpad;
    }

    public synchronized DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized boolean isConnected() {
        return pinpad != null && pinpad.isActive();
    }

    /** Closes the connection; the next use needs a new connect (and bind). */
    public synchronized void release() {
        AbstractConnector closing = connector;
        // The fields are cleared before the connector is closed, so a failing close is only logged
        // and the manager is still fully released.
        connector = null;
        pinpad = null;
        deviceInfo = null;
        allowed = false;
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Shows the idle screen. */
    public void initScreen(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("MiniPos\nReady");
    }

    /** Flashes the pinpad's light to draw the cardholder's attention. */
    public void beepAttention() {
        // Reads the pinpad once through the synchronized getter, so a concurrent release cannot
        // null it between the check and the LED calls.
        Pinpad current = pinpad();
        if (current == null) return;
        try {
            current.sysLEDControl(0, LED_ON);
            current.sysLEDControl(0, LED_OFF);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
