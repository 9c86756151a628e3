/*
 * Tests the tested deviceClass through TerminalPage, with a TerminalStandIn listening on port 2000
 * of this machine. The controller starts IngenicoService with an intent, and Robolectric only
 * records that intent. runService therefore finds the recorded intent and builds the service from
 * it, so that the service talks to the terminal and the answer reaches the page. Each call needs
 * one runService between sending the action and awaiting its answer.
 */
package com.brarilio.transport.controllers.terminals;

import android.content.Intent;
import android.os.Looper;

import com.brarilio.ingenico.IngenicoService;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.brarilio.MainApplication;

import org.robolectric.annotation.Config;

import ua.com.bkc.terminal.TerminalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** deviceClass "ingenicoUa": IngenicoService over the bposlib stand-in, to the terminal stand-in on 127.0.0.1:2000. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class IngenicoTerminalTest {
    private TerminalPage page;
    private TerminalStandIn terminal;

    @Before
    public void start() throws Exception {
        page = TerminalPage.open();
        // A new terminal for each test; the second constructor argument is passed as given.
        terminal = new TerminalStandIn(2000, 2).start();
    }

    @After
    public void stop() throws Exception {
        // One test closes the terminal itself partway through, and this close runs at teardown in
        // every case.
        terminal.close();
    }

    /** Runs the service the controller started, as Android would. */
    private void runService() throws InterruptedException {
        Intent started = null;
        // Polls up to 200 times at 20 ms. Each getNextStartedService consumes one recorded intent,
        // and an intent for any other service is dropped by resetting started to null.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) Thread.sleep(20);
            else if (!IngenicoService.class.getName().equals(started.getComponent().getClassName())) started = null;
        }
        assertNotNull("no service started", started);
        // Builds the service from the recorded intent and delivers one start command, with flags 0
        // and startId 1, as the system would.
        Robolectric.buildService(IngenicoService.class, started).create().startCommand(0, 1);
    }

    private JSONObject call(String action, String hash, String data) throws InterruptedException {
        page.call(action, hash, TerminalPage.json(data));
        // Without this step the service never runs, and await would time out with null.
        runService();
        JSONObject answer = page.await(hash);
        assertNotNull(action + " got no answer", answer);
        return answer;
    }

    @Test
    public void paymentAndRefundWithReceipts() throws Exception {
        // shouldRequestReceipt is sent here as the string 'true' and in the refund as a boolean,
        // so both forms are exercised.
        JSONObject paid = call("makePayment", "p1", "{'deviceClass':'ingenicoUa','id':'IN1','device':{'ip':'127.0.0.1','merchantId':2},"
                + "'sum':12.5,'shouldRequestReceipt':'true'}");
        assertEquals(true, paid.get("success"));
        assertEquals("M2", paid.get("merchantId"));
        assertEquals("4111XXXXXXXX1111", paid.get("pan"));
        String receipt = (String) ((JSONObject) paid.get("customerReceipt")).get("text");
        // Only the receipt text before its RRN line is compared.
        assertEquals(" TEST SHOP\r\nSALE 12.50 UAH", receipt.substring(0, receipt.indexOf("\r\nRRN")));
        assertTrue(page.answers("p1").stream().anyMatch(a -> Boolean.TRUE.equals(a.get("processing"))));

        JSONObject refunded = call("revertPayment", "r1", "{'deviceClass':'ingenicoUa','id':'IN1','device':{'ip':'127.0.0.1','merchantId':2},"
                + "'sum':5,'rrn':'" + paid.get("rrn") + "','shouldRequestReceipt':true}");
        assertEquals(true, refunded.get("success"));
        // The refund is matched to the payment by rrn and answers with the same rrn.
        assertEquals(paid.get("rrn"), refunded.get("rrn"));
        assertTrue(((JSONObject) refunded.get("merchantReceipt")).get("text").toString().contains("REFUND 5.00 UAH"));

        // After the earlier refund of 5, only 7.50 of the 12.50 payment is left unrefunded, and
        // this call asks for 10.
        JSONObject refused = call("revertPayment", "r2", "{'deviceClass':'ingenicoUa','id':'IN1','device':{'ip':'127.0.0.1','merchantId':2},"
                + "'sum':10,'rrn':'" + paid.get("rrn") + "'}");
        assertEquals(4L, refused.get("error_code"));
        assertEquals("General error (should be used in exceptional case)", refused.get("error_text"));

        // The answers, receipt data among them, go to this app alone, and each operation's cancel receiver is gone when it ends.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getBroadcastIntents().stream().filter(i -> IngenicoService.ACTION_ANSWER.equals(i.getAction()))
                .forEach(i -> assertEquals(app.getPackageName(), i.getPackage()));
        // Waits up to about two seconds for the CANCEL receivers to be unregistered before the
        // final check.
        for (int i = 0; i < 100 && shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction("CANCEL")); i++) Thread.sleep(20);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("CANCEL")));
    }

    @Test
    public void declinedCancelledAndUnreachable() throws Exception {
        // For merchantId 3, the answer is a decline with error code 4.
        JSONObject declined = call("makePayment", "p2", "{'deviceClass':'ingenicoUa','id':'IN2','device':{'ip':'127.0.0.1','merchantId':3},'sum':3}");
        assertEquals(4L, declined.get("error_code"));
        assertEquals("EMV Decline", declined.get("error_text"));

        // Keeps the terminal waiting for a card long enough for the cancel below to reach it
        // mid-operation.
        terminal.cardWaitMs = 20_000;
        page.call("makePayment", "p3", TerminalPage.json("{'deviceClass':'ingenicoUa','id':'IN2','device':{'ip':'127.0.0.1'},'sum':3}"));
        runService();
        // Waits up to 10 seconds for a processing answer, so the cancel is sent while the payment
        // is still open.
        assertNotNull(page.await("p3", a -> Boolean.TRUE.equals(a.get("processing")), 10_000));
        page.call("cancelPayment", "c1", TerminalPage.json("{'deviceClass':'ingenicoUa','id':'IN2'}"));
        // The cancel shows up on the payment's final answer, not only on its own hash.
        assertEquals(true, page.await("p3").get("cancel"));

        terminal.close();
        // With the terminal closed, the connection fails, and the answer's error_code is -1.
        JSONObject unreachable = call("makePayment", "p4", "{'deviceClass':'ingenicoUa','id':'IN3','device':{'ip':'127.0.0.1'},'sum':3}");
        assertEquals(-1L, unreachable.get("error_code"));

        // With no ip in the device object, the answer comes without runService, and its error_text
        // is the fixed message asserted.
        page.call("makePayment", "p5", TerminalPage.json("{'deviceClass':'ingenicoUa','id':'IN3','device':{}}"));
        assertEquals("Не вказан IP считувача.", page.await("p5").get("error_text"));
    }
}
