// Stand-in for the terminal system SDK com.android.pinpad (firmware of a payment terminal with a
// built-in pinpad, not served). The pinpad is a device: here it is a TCP peer at the given address
// (a pinpad stand-in on this machine); status 1 (ready) once turned on and reachable. UI locks and
// LED state are kept, as the terminal's system would apply them.
package com.android.pinpad;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PinpadManager {
    private final InetSocketAddress address;
    private volatile boolean on;
    private volatile UiLock uiLock;
    private volatile boolean ledLightsVisible;

    public PinpadManager(InetSocketAddress address) {
        this.address = address;
    }

    public void turnOn() {
        on = true;
    }

    /** 1 = ready, 0 = off or unreachable. */
    public int getStatus() {
        if (!on || address == null) return 0;
        try (Socket s = new Socket()) {
            s.connect(address, 500);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /** A connection to the pinpad, or null when it is not ready. */
    public Socket openPinpad() {
        if (getStatus() != 1) return null;
        try {
            Socket s = new Socket();
            s.connect(address, 2000);
            return s;
        } catch (IOException e) {
            return null;
        }
    }

    public void lockUiInTransaction(UiLock lock) {
        uiLock = lock;
    }

    public UiLock getUiLock() {
        return uiLock;
    }

    public void setLedLightsVisibility(boolean visible) {
        ledLightsVisible = visible;
    }

    public boolean isLedLightsVisible() {
        return ledLightsVisible;
    }

    public PaymentFlowManager getPaymentFlowManager() {
        return new PaymentFlowManager() {
            @Override public void lockUi(UiLock lock) { lockUiInTransaction(lock); }

            @Override public void setLedLightsVisibility(boolean visible) { PinpadManager.this.setLedLightsVisibility(visible); }

            @Override public void setLanguage(String language) { }

            @Override public int[] getSupportedAccessibilityModes() { return new int[0]; }

            @Override public int[] getSupportedAccessibilityTypesForMode(int mode) { return new int[0]; }

            @Override public void setAccessibilityMode(int mode, int type) { }

            @Override public String formatAmountForTts(long amount) { return Long.toString(amount); }

            @Override public void playInstruction(long messageId, String paymentHint) { }

            @Override public void stopPlayingInstruction(long messageId) { }
        };
    }
}
