package com.brarilio;

import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.RecordingPrinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Receipt printer jobs (JOBS.md 17, 19) through Transport as the page calls them, reading what the
 * printer stand-in received and what the page got back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppPrintersTest {
    private MainActivity activity;
    private AndroidDriver driver;
    private ServerSocket printer;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        AppTestHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
        printer = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void stop() throws Exception {
        printer.close();
        InnerPrinterManager.installedService = null;
    }

    /** A LAN printer: takes one connection, keeps its bytes, answers each DLE EOT n with a status byte. */
    private CompletableFuture<byte[]> printerTakesOneJob(int status) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = printer.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                int b, last = -1, beforeLast = -1;
                while ((b = in.read()) != -1) {
                    got.write(b);
                    if (beforeLast == 0x10 && last == 0x04) s.getOutputStream().write(status);
                    beforeLast = last;
                    last = b;
                }
                return got.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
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

    private String device(String deviceClass, String id) {
        return "\"id\":\"" + id + "\",\"deviceClass\":\"" + deviceClass + "\",\"device\":{\"id\":\"" + id
                + "\",\"ip\":\"127.0.0.1\",\"port\":" + printer.getLocalPort() + ",\"connectionType\":\"lan\",\"name\":\"TM-T20\"}";
    }

    @Test
    public void escposPrintTextSendsTheTextAndCutsThePaper() throws Exception {
        CompletableFuture<byte[]> job = printerTakesOneJob(0x12);
        driver.action("{\"action\":\"printText\",\"callbackHash\":\"e1\",\"data\":{" + device("escpos", "pr1") + ",\"text\":\"Чек 1\"}}");
        String answer = await(l -> l.contains("\"hash\":\"e1\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"error_code\":0"));
        String bytes = new String(job.get(), Charset.forName("CP866"));
        assertTrue(bytes, bytes.startsWith("\u001b@") && bytes.contains("Чек 1") && bytes.contains("\u001dV"));
    }

    @Test
    public void escposCashboxAnswersThePage() throws Exception {
        CompletableFuture<byte[]> job = printerTakesOneJob(0x12);
        driver.action("{\"action\":\"printerOpenCashbox\",\"callbackHash\":\"e2\",\"data\":{" + device("escpos", "pr2") + "}}");
        String answer = await(l -> l.contains("\"hash\":\"e2\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"error_code\":0"));
        assertTrue(job.get().length > 0);
    }

    @Test
    public void epsonPrintTextSendsTheTextAndAnOfflinePrinterIsAConnectError() throws Exception {
        // ePOS2 reaches "TCP:<ip>" on port 9100: the stand-in owns 9100 on a loopback address of its own.
        printer.close();
        printer = new ServerSocket(9100, 4, InetAddress.getByName("127.0.0.23"));
        CompletableFuture<byte[]> job = printerTakesOneJob(0x12);
        String epson = "\"id\":\"ep1\",\"deviceClass\":\"epson\",\"device\":{\"ip\":\"127.0.0.23\"}";
        driver.action("{\"action\":\"printText\",\"callbackHash\":\"p1\",\"data\":{" + epson + ",\"text\":\"Receipt\"}}");
        String answer = await(l -> l.contains("\"hash\":\"p1\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"error_code\":0"));
        assertTrue(new String(job.get(), "ISO-8859-1").contains("Receipt"));

        printer.close();
        driver.action("{\"action\":\"printText\",\"callbackHash\":\"p2\",\"data\":{" + epson + ",\"text\":\"x\"}}");
        answer = await(l -> l.contains("\"hash\":\"p2\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"error_code\":1"));
    }

    @Test
    public void sunmiInnerPrinterGetsTheText() throws Exception {
        RecordingPrinterService inner = new RecordingPrinterService();
        InnerPrinterManager.installedService = inner;
        activity.getHardwareBinder().bind();
        driver.action("{\"action\":\"printText\",\"callbackHash\":\"s1\",\"data\":{\"id\":\"sm\",\"deviceClass\":\"escpos\","
                + "\"device\":{\"id\":\"00:11:22:33:44:55\",\"name\":\"Sunmi\",\"connectionType\":\"Bluetooth\"},\"text\":\"Inner\"}}");
        String answer = await(l -> l.contains("\"hash\":\"s1\""));
        assertNotNull(answer);
        assertTrue(answer + inner.printed, answer.contains("\"error_code\":0") && inner.printed.contains("text:Inner") && inner.printed.contains("cut"));
    }
}
