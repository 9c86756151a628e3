package com.zalsavel.android.qrc.ui.payment;

import androidx.lifecycle.ViewModel;

/**
 * Remembers, for one payment screen, which messages already took the screen reader's focus, so
 * each one takes it only once.
 */
public class A11yPaymentViewModel extends ViewModel {
    private boolean failedMessageFocused;
    private boolean authorizingFocused;
    private boolean scannerFocused;

    public boolean isFailedMessageFocused() {
        return failedMessageFocused;
    }

    public void setFailedMessageFocused(boolean focused) {
        failedMessageFocused = focused;
    }

    public boolean isAuthorizingFocused() {
        return authorizingFocused;
    }

    public void setAuthorizingFocused(boolean focused) {
        authorizingFocused = focused;
    }

    public boolean isScannerFocused() {
        return scannerFocused;
    }

    public void setScannerFocused(boolean focused) {
        scannerFocused = focused;
    }
}
