package com.belrirex.sdk.datecs.manager;

import com.datecs.pinpad.Pinpad;
import com.belrirex.sdk.datecs.connectivity.AbstractConnector;

import java.io.IOException;

/**
 * Holds the one pinpad of the session, opened over the streams of a connected connector, and
 * draws the SDK's screens on it.
 */
public class PinpadManager {
    private static Pinpad pinpad;

    public static synchronized void init(AbstractConnector connector) throws IOException {
        pinpad = new Pinpad(connector.getInputStream(), connector.getOutputStream());
    }

    public static synchronized Pinpad pinpad() {
        return pinpad;
    }

    public static void initScreen(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("");
    }

    public static void showPleaseWait(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Please wait...");
    }

    public static void showPleaseWaitDelay(Pinpad pinpad) throws IOException {
        showPleaseWait(pinpad);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void showPrintingReceipt(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Printing receipt...");
    }

    public static void showDeclined(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Declined");
    }

    public static void showDeclinedAndRemove(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Declined\nPlease remove card");
    }

    public static void showSuccessful(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Successful");
    }

    public static void showSuccessfulAndRemove(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Successful\nPlease remove card");
    }

    public static void showRefundProc(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Refund processed");
    }

    public static void showProcError(Pinpad pinpad) throws IOException {
        pinpad.uiDrawString("Processing error");
    }

    /**
     * Shows the account types as a numbered menu and takes the first, the menu's default: the
     * pinpad has no key input command that a choice could be read with.
     */
    public static int showAccountTypeSelection(Pinpad pinpad, String[] accountTypes) throws IOException {
        StringBuilder menu = new StringBuilder("Select account");
        for (int i = 0; i < accountTypes.length; i++) {
            menu.append('\n').append(i + 1).append(' ').append(accountTypes[i]);
        }
        pinpad.uiDrawString(menu.toString());
        return 0;
    }
}
