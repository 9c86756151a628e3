// Stand-in for the terminal system SDK com.android.pinpad (not served): payment-flow controls of
// the terminal (UI lock, LEDs, accessibility, spoken instructions).
package com.android.pinpad;

public interface PaymentFlowManager {
    void lockUi(UiLock lock);

    void setLedLightsVisibility(boolean visible);

    void setLanguage(String language);

    int[] getSupportedAccessibilityModes();

    int[] getSupportedAccessibilityTypesForMode(int mode);

    void setAccessibilityMode(int mode, int type);

    String formatAmountForTts(long amount);

    void playInstruction(long messageId, String paymentHint);

    void stopPlayingInstruction(long messageId);
}
