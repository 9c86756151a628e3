/*
 * Tests the tested deviceClass, whose login and checkout run as SDK screens that the app starts
 * for a result. The test waits for each screen through TerminalPage, builds that activity from the
 * same intent, and hands its result code and data back to MainActivity as Android would when the
 * screen closed. The answers then reach the page under each call's hash. Tests cover login, a
 * payment, the unsupported refund, and a cancelled login both alone and in front of a payment.
 */
package com.brarilio.transport.controllers.terminals;

import android.app.Activity;
import android.content.Intent;

import com.sumup.merchant.reader.api.SumUpAPI;
import com.sumup.merchant.reader.ui.CheckoutActivity;
import com.sumup.merchant.reader.ui.LoginActivity;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.brarilio.MainApplication;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** deviceClass "sumUp": login and checkout screens of the SDK stand-in, their results coming back through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class SumUpTerminalTest {
    /**
     * The page of the current test, opened fresh by start.
     */
    private TerminalPage page;

    @Before
    public void start() throws Exception {
        // Logging out first means every test begins without a logged-in account, so its first call
        // opens the login screen.
        SumUpAPI.logout();
        page = TerminalPage.open();
    }

    /** Runs the SDK screen the app started and hands its result back to the app. */
    private ShadowActivity.IntentForResult runScreen(Class<? extends Activity> screen) throws InterruptedException {
        ShadowActivity.IntentForResult started = page.awaitScreen();
        assertNotNull("no screen started", started);
        // Fails if the app opened a different screen from the one expected.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // setup runs the screen's lifecycle; the test then reads the result the screen set for
        // itself.
        ShadowActivity done = shadowOf(Robolectric.buildActivity(screen, started.intent).setup().get());
        page.screenResult(started, done.getResultCode(), done.getResultIntent());
        return started;
    }

    @Test
    public void loginPaymentAndRefund() throws Exception {
        page.call("payTerminalAuth", "a1", TerminalPage.json("{'deviceClass':'sumUp','id':'SU1'}"));
        runScreen(LoginActivity.class);
        assertEquals(true, page.await("a1").get("success"));
        page.call("payTerminalAuth", "a3", TerminalPage.json("{'deviceClass':'sumUp','id':'SU1'}")); // logged in: no screen
        assertEquals(true, page.await("a3").get("success"));

        page.call("makePayment", "p1", TerminalPage.json("{'deviceClass':'sumUp','id':'SU1','sum':3.20}"));
        ShadowActivity.IntentForResult checkout = page.awaitScreen();
        while (checkout != null && !checkout.intent.getComponent().getClassName().equals(CheckoutActivity.class.getName())) {
            checkout = page.awaitScreen(); // the payment settings screen opened after login
        }
        assertNotNull(checkout);
        // The sum 3.20 is parsed as the number 3.2, so the checkout extra is the string "3.2".
        assertEquals("3.2", checkout.intent.getStringExtra("total"));
        ShadowActivity done = shadowOf(Robolectric.buildActivity(CheckoutActivity.class, checkout.intent).setup().get());
        page.screenResult(checkout, done.getResultCode(), done.getResultIntent());
        JSONObject paid = page.await("p1");
        assertEquals(true, paid.get("success"));
        assertEquals("0000", paid.get("pan"));
        // The answer's transId is the foreign-tx-id the app put on the checkout intent.
        assertEquals(checkout.intent.getStringExtra("foreign-tx-id"), paid.get("transId"));

        // Any refund is answered with this error, whatever the transId.
        page.call("revertPayment", "r1", TerminalPage.json("{'deviceClass':'sumUp','id':'SU1','transId':'x'}"));
        assertEquals("Refund is unsupported", page.await("r1").get("error_text"));
    }

    @Test
    public void cancelledLoginIsAnError() throws Exception {
        page.call("payTerminalAuth", "a2", TerminalPage.json("{'deviceClass':'sumUp','id':'SU2'}"));
        ShadowActivity.IntentForResult login = page.awaitScreen();
        // A cancelled screen is simulated directly, with result code 2 and a message, without
        // running the login activity.
        page.screenResult(login, Activity.RESULT_CANCELED,
                new Intent().putExtra(SumUpAPI.RESULT_CODE, 2).putExtra(SumUpAPI.RESULT_MESSAGE, "Cancelled"));
        JSONObject answer = page.await("a2");
        assertEquals(false, answer.get("success"));
        // The SDK's result code becomes the answer's error_code, and its message becomes the
        // error_text.
        assertEquals(2L, answer.get("error_code"));
        assertEquals("Cancelled", answer.get("error_text"));
    }

    @Test
    public void cancelledLoginBeforeAPaymentIsAnError() throws Exception {
        // With no login yet, the payment first opens the login screen; cancelling it ends the
        // payment with the login's error code.
        page.call("makePayment", "p2", TerminalPage.json("{'deviceClass':'sumUp','id':'SU3','sum':3.20}"));
        ShadowActivity.IntentForResult login = page.awaitScreen();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        page.screenResult(login, Activity.RESULT_CANCELED,
                new Intent().putExtra(SumUpAPI.RESULT_CODE, 2).putExtra(SumUpAPI.RESULT_MESSAGE, "Cancelled"));
        JSONObject answer = page.await("p2");
        assertNotNull(answer);
        assertEquals(2L, answer.get("error_code"));
    }
}
