package com.brarilio;

import android.content.Intent;
import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.ingenico.IngenicoService;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

import ua.com.bkc.bposlib.BposTerminal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ingenicoUa pay terminal (JOBS.md 29) through Transport and IngenicoService, against the
 * terminal stand-in of stubs/ua/com/bkc/bposlib on its own loopback address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppIngenicoTest {
    private AndroidDriver driver;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        AppTestHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    /** Runs the service the app started, as the system does. */
    private static void runStartedService() throws InterruptedException {
        Intent started = null;
        long deadline = System.currentTimeMillis() + 5_000;
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) Thread.sleep(20);
            else if (!IngenicoService.class.getName().equals(started.getComponent().getClassName())) started = null;
        }
        assertNotNull("IngenicoService not started", started);
        Robolectric.buildService(IngenicoService.class, started).create().startCommand(0, 1);
    }

    private static String await(Predicate<String> answer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : PageWebView.sent()) if (answer.test(line)) return line;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void paymentAndItsRefundAnswerTheTerminalsRrn() throws Exception {
        try (BposTerminal terminal = new BposTerminal("127.0.0.25")) {
            String device = "\"id\":\"in1\",\"deviceClass\":\"ingenicoUa\",\"device\":{\"ip\":\"127.0.0.25\",\"merchantId\":1}";
            driver.action("{\"action\":\"makePayment\",\"callbackHash\":\"i1\",\"data\":{" + device + ",\"sum\":12.34}}");
            runStartedService();
            String paid = await(l -> l.contains("\"hash\":\"i1\"") && l.contains("\"saveCallback\":false"));
            assertNotNull(paid);
            assertTrue(paid, paid.contains("\"success\":true") && paid.contains("\"rrn\":\"100000\""));

            driver.action("{\"action\":\"revertPayment\",\"callbackHash\":\"i2\",\"data\":{" + device.replace("in1", "in2")
                    + ",\"sum\":20,\"rrn\":\"100000\"}}");
            runStartedService();
            String refused = await(l -> l.contains("\"hash\":\"i2\"") && l.contains("\"saveCallback\":false"));
            assertNotNull(refused);
            assertTrue(refused, refused.contains("\"error_code\":4"));
        }
    }
}
