/*
 * Tests the Verifone class against terminal servers on the loopback address. Most tests use a
 * PinpadTerminalStandIn server started fresh for each test, so shift totals begin empty, and check
 * payments, refunds, the Z report and terminal info. The last two tests use peer instead, a
 * one-shot socket that replays prepared bytes. They check how pay reports a missing ack, corrupted
 * or mismatched frames, and a result split across two reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import controller.Payment;
import controller.Verifone;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.After;
import org.junit.Test;
import pinpad.PinpadTerminalStandIn;
import usecases.information.TerminalInfo;
import usecases.transactions.PaymentResult;
import usecases.zrep.ZRepResult;

public class VerifoneTest {
    private final PinpadTerminalStandIn standIn = new PinpadTerminalStandIn(0, List.of("1 SHOP", "2 CAFE")).start();
    private final Verifone verifone = new Verifone((short) 1, (short) 980);

    @After
    public void tearDown() {
        standIn.close();
    }

    private static Pinpad pinpad(int port) {
        // These are process-wide properties, set before each Pinpad is built; connect receives
        // 2000 as its timeout.
        System.setProperty("pinpad.host", "127.0.0.1");
        System.setProperty("pinpad.port", String.valueOf(port));
        Pinpad pinpad = new Pinpad((short) 1);
        assertTrue(pinpad.connect(2000));
        return pinpad;
    }

    private <T> T session(Function<Pinpad, T> job) {
        Pinpad pinpad = pinpad(standIn.getPort());
        // Each session opens its own connection and closes it in finally, even when the job
        // throws.
        try {
            return job.apply(pinpad);
        } finally {
            pinpad.close();
        }
    }

    private PaymentResult pay(long sum, String receipt) {
        return session(p -> verifone.pay(p, new Payment(sum, 0, receipt)));
    }

    private PaymentResult refund(long sum, String rrn) {
        // Every refund carries receipt "9"; only the amount and the rrn change.
        return session(p -> verifone.refund(p, new Payment(sum, 0, "9"), rrn));
    }

    @Test
    public void payIsApprovedWithTheSentAmountAndReceipt() {
        PaymentResult result = pay(1250, "77");
        assertTrue(result.isSuccess());
        assertEquals("411111******1111", result.getCardPan());
        assertEquals("000001", result.getInvoiceNumber());
        assertEquals(12, result.getTransactionId().length());
        // The amount 1250 appears as 12.50, followed by the 980 given to Verifone.
        assertTrue(result.getReceipt(), result.getReceipt().contains("ЧЕК 77\nСУМА 12.50 980"));
    }

    @Test
    public void refundMatchesTheOriginalByRrn() {
        // The 12-character transaction id of a payment serves as the rrn for its refunds.
        String rrn = pay(1000, "1").getTransactionId();
        assertEquals(0, refund(400, rrn).getResponseCode());
        // After 400 of the 1000 has been refunded, another 700 would make 1100, which is more than
        // was paid, and it is refused with this message.
        assertEquals("Merchant limit exceeded", refund(700, rrn).getError().getText());
        PaymentResult unknown = refund(100, "999999999999");
        assertEquals(78, unknown.getResponseCode());
        assertEquals("Original request not found", unknown.getError().getText());
    }

    @Test
    public void zReportSumsTheShiftAndClearsIt() {
        String rrn = pay(1000, "1").getTransactionId();
        pay(500, "2");
        refund(300, rrn);
        ZRepResult report = session(Verifone.Companion::zReport);
        // Payments 1000 + 500 = 1500 and a refund of 300 give 1500 - 300 = 1200 with sign +, over
        // 2 payments, 1 refund and 3 transactions.
        assertEquals(Arrays.asList(0L, 1500L, 300L, 1200L),
                Arrays.asList((long) report.getResponseCode(), report.getPaymentsSum(), report.getRefundSum(), report.getTotalSum()));
        assertEquals(Arrays.asList("+", 2, 1, 3),
                Arrays.asList(report.getTotalSumSign(), report.getNumOfPayments(), report.getNumOfRefunds(), report.getNumOfTransactions()));
        // A second report straight afterwards finds no transactions, so the first report cleared
        // the shift.
        assertEquals(0, session(Verifone.Companion::zReport).getNumOfTransactions());
    }

    @Test
    public void requestInfoSplitsVendorReleasePlatformAndMerchants() {
        TerminalInfo info = session(Verifone.Companion::requestInfo);
        assertEquals("STANDIN", info.getTerminalSoftwareVersion());
        assertEquals("01.00.001", info.getIdentifier());
        assertEquals("TEST-JVM", info.getSerialNumber());
        assertEquals(List.of("1 SHOP", "2 CAFE"), info.getListOfMerchants());
    }

    /** A peer that reads the request, sends the reply's parts 100 ms apart and drains (closes at once when it is empty). */
    private static int peer(byte[]... reply) throws Exception {
        // Port 0 picks a free port, which is returned to the caller; a backlog of 1 is enough for
        // the single connection accepted.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (server; Socket s = server.accept(); InputStream in = s.getInputStream()) {
                in.read(new byte[1024]);
                // With an empty reply the socket closes at once, so the client sees only end of
                // stream.
                if (join(reply).length == 0) return;
                for (byte[] part : reply) {
                    s.getOutputStream().write(part);
                    // The pauses make each part likely to arrive as a separate read on the client
                    // side.
                    Thread.sleep(100);
                }
                // Keeps the connection open until the client closes it.
                while (in.read() != -1) { }
            } catch (Exception ignored) { }
        }).start();
        return server.getLocalPort();
    }

    private static byte[] join(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    private static byte[] broken(byte[] frame) {
        byte[] copy = frame.clone();
        // Adds one to the last byte, so an otherwise valid frame fails its check.
        copy[copy.length - 1]++;
        return copy;
    }

    @Test
    public void payFailsOnNakMissingAckBadChecksumOrWrongConfirmation() throws Exception {
        byte[] ack = {6};
        byte[] confirm = PinpadTerminalStandIn.Companion.frame("PUR11.", null);
        byte[] result = PinpadTerminalStandIn.Companion.frame("PUR12.", java.util.Collections.nCopies(15, "000"));
        // Each case pairs a raw reply with the expected message. A single non-ack byte and silence
        // both count as no ack. A corrupted confirmation, or one for REF11., is rejected after the
        // ack. A corrupted result fails after a valid confirmation.
        Object[][] cases = {
                {new byte[] {0x15}, "No ACK received"},
                {new byte[0], "No ACK received"},
                {join(ack, broken(confirm)), "Invalid confirmation was received"},
                {join(ack, PinpadTerminalStandIn.Companion.frame("REF11.", null)), "Inappropriate confirmation was received"},
                {join(ack, confirm, broken(result)), "Invalid result received"}};
        for (Object[] c : cases) {
            Pinpad pinpad = pinpad(peer((byte[]) c[0]));
            // Only the exception's message is compared, so its type may be any Exception.
            Exception e = assertThrows(Exception.class, () -> verifone.pay(pinpad, new Payment(100, 0, "1")));
            pinpad.close();
            assertEquals(c[1], e.getMessage());
        }
    }

    @Test
    public void payReadsAResultThatArrivesInTwoParts() throws Exception {
        byte[] confirm = PinpadTerminalStandIn.Companion.frame("PUR11.", null);
        byte[] result = PinpadTerminalStandIn.Companion.frame("PUR12.", List.of("000", "1", "1", "100", "0", "411111******1111",
                "2812", "980", "00000112345612181200TEST BANK", "1", "00000001", "000000000001", "", "", "", "ЧЕК 1"));
        // Splits at the midpoint; with an odd length, the extra byte goes into the second half.
        int half = result.length / 2;
        Pinpad pinpad = pinpad(peer(join(new byte[] {6}, confirm), Arrays.copyOf(result, half), Arrays.copyOfRange(result, half, result.length)));
        PaymentResult paid = verifone.pay(pinpad, new Payment(100, 0, "1"));
        pinpad.close();
        assertTrue(paid.isSuccess());
        assertEquals("000001", paid.getInvoiceNumber());
    }
}
