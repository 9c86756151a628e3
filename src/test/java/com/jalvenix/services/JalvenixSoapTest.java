/*
 * Runs each JalvenixSoap debt call against a local SOAP server whose DebtsService keeps debts as
 * string maps keyed "collectorID|account". setUp registers that service, starts the server and
 * stores its base URL, session key and user id in PersistentHelper, which is where the client
 * reads them from. tearDown stops the server. Each test seeds or reads the service's map directly
 * and blocks on the returned promise through await, which keeps idling the Robolectric main looper
 * so that work queued there runs while the test waits.
 */
package com.jalvenix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.entry.Edge;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.PersistentHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdeferred.Promise;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soapserver.DebtsService;
import soapserver.SoapServer;

/** The four debt jobs of JalvenixSoap against the SOAP server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class JalvenixSoapTest {
    private SoapServer server;
    private DebtsService debts;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Built with the same "S-1" that setUp later stores as the client's session key, so the
        // client and the service hold the same value.
        debts = new DebtsService("S-1");
        // The service is registered before begin, so it is in place from the first request.
        server = debts.register(new SoapServer()).begin();
        // The SDK keeps the first test's context; the client reads its settings through both.
        EmergeSDK.getInstance(RuntimeEnvironment.getApplication());
        ctx = EmergeSDK.getApplicationContext();
        Edge.setApplicationContext(ctx);
        // Each server gets its own base URL, so a test that replaces the server must store the new
        // URL again.
        PersistentHelper.setMSEndpoint(ctx, server.baseUrl());
        PersistentHelper.setSessionKey(ctx, "S-1");
        PersistentHelper.setLoggedInUserId(ctx, "7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits at most 1000 rounds of idle plus a 10 ms sleep, so about 10 s. On timeout it returns
     * null, and the caller's cast or assertion then fails.
     */
    private static Object await(Promise promise) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        final Object[] out = new Object[1];
        // always fires on either outcome. The resolved value wins, otherwise the rejection is
        // returned, which is how the fault test gets its Exception.
        promise.always((state, resolved, rejected) -> out[0] = resolved != null ? resolved : rejected);
        for (int i = 0; i < 1000 && out[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return out[0];
    }

    /**
     * Stores the fields under "C1|" plus the account, so seed("A-100", …) fills "C1|A-100". All
     * amounts are strings, with amountDue fixed at "9000".
     */
    private Map<String, String> seed(String account, String arrears) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("collectorID", "C1");
        fields.put("debtorName", "Sipho");
        fields.put("debtorAccountNumber", account);
        fields.put("amountDue", "9000");
        fields.put("arrearsAmount", arrears);
        debts.debts.put("C1|" + account, fields);
        return fields;
    }

    /**
     * Sets only the collector, account and arrears. Each test fills any other field it needs.
     */
    private static DebtType debt(String account, long arrears) {
        DebtType debt = new DebtType();
        debt.collectorID = "C1";
        debt.debtorAccountNumber = account;
        debt.arrearsAmount = arrears;
        return debt;
    }

    @Test
    public void getDebtsListsTheCollectorsDebts() throws Exception {
        seed("A-100", "4500");
        appGetDebtsResponse reply = (appGetDebtsResponse) await(JalvenixSoap.GetDebts("C1"));
        // GetDebts is expected to answer "-1", while the send calls below expect "00".
        assertEquals("-1", reply.response.responseCode);
        DebtType debt = reply.response.getDebtsRes.getDebtsResFields.get(0);
        assertEquals("Sipho", debt.debtorName);
        // The seeded string "4500" comes back as the Long 4500.
        assertEquals(Long.valueOf(4500), debt.arrearsAmount);
        assertEquals(1, reply.response.getDebtsRes.getDebtsResFields.size());
    }

    @Test
    public void sendDebtsStoresTheDebt() throws Exception {
        DebtType debt = debt("A-200", 1200);
        debt.debtorName = "Thandi";
        appSendDebtsResponse reply = (appSendDebtsResponse) await(JalvenixSoap.SendDebts(debt));
        assertEquals("00", reply.response.sendDebtsRes.responseCode);
        assertEquals("Thandi", debts.debts.get("C1|A-200").get("debtorName"));
        // The Long 1200 is stored back on the service as the string "1200".
        assertEquals("1200", debts.debts.get("C1|A-200").get("arrearsAmount"));
    }

    @Test
    public void sendPaymentAdviceReportsThePartPayment() throws Exception {
        seed("A-300", "5000");
        // A card payment of 2000 against seeded arrears of 5000.
        Transaction transaction = new Transaction(Transaction.Type.TYPE_CARD, 2000L, 2000L, "ZAR", null);
        transaction.tranId = "42";
        appSendPaymentAdviceResponse reply = (appSendPaymentAdviceResponse) await(JalvenixSoap.SendPaymentAdvice(debt("A-300", 5000), transaction));
        assertEquals("00", reply.response.sendPaymentAdviceRes.responseCode);
        // The alternate id is the transaction's short type string followed by its tranId "42".
        assertEquals(transaction.getTranShortStr() + "42", reply.response.sendPaymentAdviceRes.alternateID);
        // 5000 minus 2000 leaves 3000 in arrears.
        assertEquals("3000", debts.debts.get("C1|A-300").get("arrearsAmount"));
        String sent = server.received.get(0).toString();
        // The first request the server received must name the event "Part payment", since 2000
        // does not cover 5000.
        assertTrue(sent, sent.contains("eventType=Part payment"));
    }

    @Test
    public void editDebtDetailsAppliesTheEvents() throws Exception {
        seed("A-400", "5000");
        HashMap<String, String> events = new HashMap<String, String>();
        events.put(JalvenixSoap.NAME_UPDATE, "Sipho Dlamini");
        // EditDebtDetails resolves with the same response type as SendPaymentAdvice.
        appSendPaymentAdviceResponse reply = (appSendPaymentAdviceResponse) await(JalvenixSoap.EditDebtDetails(debt("A-400", 5000), events));
        assertEquals("00", reply.response.sendPaymentAdviceRes.responseCode);
        assertEquals("Sipho Dlamini", debts.debts.get("C1|A-400").get("debtorName"));
        // Only the name event was sent, so the arrears stay "5000".
        assertEquals("5000", debts.debts.get("C1|A-400").get("arrearsAmount"));
    }

    @Test
    public void aSoapFaultRejectsWithItsFaultString() throws Exception {
        // Swaps in a server with no DebtsService, so getDebts is an unknown operation. Reassigning
        // the field lets tearDown stop the new server.
        server.stop();
        server = new SoapServer().begin();
        PersistentHelper.setMSEndpoint(ctx, server.baseUrl());
        Object reply = await(JalvenixSoap.GetDebts("C1"));
        // The rejection is an Exception whose message is the SOAP fault string.
        assertEquals("Unknown operation getDebts", ((Exception) reply).getMessage());
    }
}
