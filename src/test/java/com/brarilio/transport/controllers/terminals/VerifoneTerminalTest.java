/*
 * Runs the verifone pinpad actions through TerminalPage against a PinpadTerminalStandIn on port
 * 2000 of the local host. start opens the page and sets the station number, and call sends one
 * action under a hash and waits for the answer filed under that hash. The first test pays, refunds
 * part, tries to refund more than is left and prints a Z report; the second checks error answers
 * and how payTerminalAuth and printXReport are answered.
 */
package com.brarilio.transport.controllers.terminals;

import com.brarilio.transport.controllers.terminals.verifone.VerifoneController;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.brarilio.MainApplication;

import org.robolectric.annotation.Config;

import java.util.List;

import pinpad.PinpadTerminalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** deviceClass "verifone": the pinpad jobs through the page's driver, to the terminal stand-in on 127.0.0.1:2000. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class VerifoneTerminalTest {
    private TerminalPage page;
    private PinpadTerminalStandIn terminal;

    @Before
    public void start() throws Exception {
        page = TerminalPage.open();
        // what the page's apploaded does with the tablet id as station number
        VerifoneController.Companion.init((short) 1);
    }

    @After
    public void stop() {
        if (terminal != null) terminal.close();
    }

    /**
     * Each call in these tests uses its own hash, so the awaited answer can only be this call's; a
     * missing answer fails with the action's name.
     */
    private JSONObject call(String action, String hash, String data) throws InterruptedException {
        page.call(action, hash, TerminalPage.json(data));
        JSONObject answer = page.await(hash);
        assertNotNull(action + " got no answer", answer);
        return answer;
    }

    @Test
    public void paymentRefundAndZReport() throws Exception {
        terminal = new PinpadTerminalStandIn(2000, List.of("1 SHOP", "2 CAFE")).start();
        String device = "'deviceClass':'verifone','id':'VF1','device':{'ip':'127.0.0.1','merchant':1}";

        JSONObject paid = call("makePayment", "p1", "{" + device + ",'sum':12.5}");
        assertEquals(true, paid.get("success"));
        assertEquals("411111******1111", paid.get("pan"));
        String receipt = (String) ((JSONObject) paid.get("customerReceipt")).get("text");
        assertTrue(receipt, receipt.contains("СУМА 12.50 980"));
        String transId = (String) paid.get("transId");
        assertEquals(12, transId.length());

        JSONObject refunded = call("revertPayment", "r1", "{" + device + ",'sum':2.5,'transId':'" + transId + "'}");
        assertEquals(true, refunded.get("success"));
        assertTrue(((JSONObject) refunded.get("merchantReceipt")).get("text").toString().contains("ПОВЕРНЕННЯ"));

        // 12.50 paid minus 2.50 refunded leaves 10.00, so refunding 11 is more than is left and
        // the answer carries error_code 13.
        JSONObject over = call("revertPayment", "r2", "{" + device + ",'sum':11,'transId':'" + transId + "'}");
        assertEquals(13L, over.get("error_code"));

        JSONObject report = call("printZReport", "z1", "{" + device + "}");
        assertEquals(0L, report.get("error_code"));
    }

    @Test
    public void declinedUnreachableAndOtherActions() throws Exception {
        JSONObject unreachable = call("makePayment", "p2", "{'deviceClass':'verifone','id':'VF2','device':{'ip':'127.0.0.1','merchant':1},'sum':3}");
        assertEquals("Connect error", unreachable.get("error_text"));

        terminal = new PinpadTerminalStandIn(2000, List.of("1 SHOP")).start();
        JSONObject declined = call("makePayment", "p3", "{'deviceClass':'verifone','id':'VF2','device':{'ip':'127.0.0.1','merchant':7},'sum':3}");
        assertEquals(89L, declined.get("error_code"));

        JSONObject noSum = call("makePayment", "p4", "{'deviceClass':'verifone','id':'VF2','device':{'ip':'127.0.0.1','merchant':1}}");
        assertEquals("Not enough data", noSum.get("error_text"));

        assertEquals(0L, call("payTerminalAuth", "a1", "{'deviceClass':'verifone','id':'VF2'}").get("error_code"));
        assertEquals("Action is not supported", call("printXReport", "x1", "{'deviceClass':'verifone','id':'VF2'}").get("error_text"));
    }
}
