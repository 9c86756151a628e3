package com.brarilio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;
import com.sumup.merchant.reader.api.SumUpAPI;
import com.sumup.merchant.reader.ui.CheckoutActivity;
import com.sumup.merchant.reader.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sumUp pay terminal (JOBS.md 27) through Transport as the page calls it; the SDK's login and
 * checkout screens are the stand-ins of stubs/com/sumup, run as the host would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppSumUpTest {
    private MainActivity activity;
    private AndroidDriver driver;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        SumUpAPI.logout();
        AppTestHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    private static String await(Predicate<String> answer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : PageWebView.sent()) if (answer.test(line)) return line;
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the SDK screen the app started and hands its result back to MainActivity. */
    private void runSdkScreen(Class<? extends Activity> screen) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        long deadline = System.currentTimeMillis() + 8_000;
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && (started.intent.getComponent() == null
                    || !screen.getName().equals(started.intent.getComponent().getClassName()))) started = null;
            if (started == null) Thread.sleep(20);
        }
        assertNotNull("not started: " + screen.getSimpleName(), started);
        Activity sdk = Robolectric.buildActivity(screen, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    @Test
    public void loginThenPaymentAnswersTheCard() throws Exception {
        String device = "\"id\":\"su1\",\"deviceClass\":\"sumUp\",\"device\":{\"id\":\"su1\"}";
        driver.action("{\"action\":\"payTerminalAuth\",\"callbackHash\":\"a1\",\"data\":{" + device + "}}");
        runSdkScreen(LoginActivity.class);
        String login = await(l -> l.contains("\"hash\":\"a1\""));
        assertNotNull(login);
        assertTrue(login, login.contains("\"success\":true"));

        driver.action("{\"action\":\"makePayment\",\"callbackHash\":\"a2\",\"data\":{" + device + ",\"sum\":12.5}}");
        runSdkScreen(CheckoutActivity.class);
        String paid = await(l -> l.contains("\"hash\":\"a2\""));
        assertNotNull(paid);
        assertTrue(paid, paid.contains("\"success\":true") && paid.contains("\"pan\":\"0000\""));
    }

    @Test
    public void refundIsRefused() throws Exception {
        driver.action("{\"action\":\"revertPayment\",\"callbackHash\":\"a3\",\"data\":{\"id\":\"su2\",\"deviceClass\":\"sumUp\"}}");
        String answer = await(l -> l.contains("\"hash\":\"a3\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"success\":false") && answer.contains("Refund is unsupported"));
    }
}
