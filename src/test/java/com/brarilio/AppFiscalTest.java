/*
 * Sends fiscal printer jobs as the page does and checks both the answer and what the device object
 * on the other end recorded. Each test opens one device for Maria, Posnet or Unisystem on its own
 * loopback address and port. call() then adds the nativeFiscalPrinter device description to the
 * data, sends the action and returns the answer's inner payload. After a job the test compares
 * counters, cash and received commands on the device object. start() sends apploaded with
 * uses_fiscality on for UA before any job. Devices registered through device() are closed by
 * stop() after each test, which frees their ports. The MG tests go through the driver's
 * sendRequestToMg and findMGPrinter bridge methods instead of action.
 */
package com.brarilio;

import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;

import fiscaldevices.MariaStandIn;
import fiscaldevices.MgPrinterStandIn;
import fiscaldevices.PosnetStandIn;
import fiscaldevices.UnisystemStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fiscal printer jobs as the page calls them: Transport actions with deviceClass
 * nativeFiscalPrinter for Maria, Posnet and Unisystem, isReceiptPrinted, and the MG printer bridge,
 * reading what the device stand-ins received and what the page got back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class, application = MainApplication.class)
public class AppFiscalTest {
    /**
     * Each manufacturer gets its own loopback address, so one listener never sees another's jobs.
     * POSNET names no port; its device object listens on 6666.
     */
    private static final String MARIA = "{\"manufacturer\":\"maria\",\"ip\":\"127.0.0.21\",\"port\":4545,\"connectionType\":\"lan\",\"serialNumber\":\"MR00012345\"}";
    private static final String POSNET = "{\"manufacturer\":\"posnet\",\"ip\":\"127.0.0.22\",\"connectionType\":\"lan\"}";
    private static final String UNISYSTEM = "{\"manufacturer\":\"unisystem\",\"ip\":\"127.0.0.23\",\"connectionType\":\"lan\",\"serialNumber\":\"UN00000001\"}";
    /**
     * The template takes the id (%d) and type (%s). Its one item is 2 × 25.5 = 51, which matches
     * total and the cash payment, so a sell adds 5100 hundredths to the device's cash and a return
     * of the same receipt takes it back to 0.
     */
    private static final String RECEIPT = "{\"id\":%d,\"type\":\"%s\",\"total\":51,\"header_text\":\"Кав'ярня\",\"footer_text\":\"Дякуємо\","
            + "\"items\":[{\"name\":\"Кава\",\"count\":2,\"price\":25.5,\"discount\":0,\"tax\":1}],\"payments\":[{\"type\":\"cash\",\"sum\":51}]}";
    /**
     * Closed in stop() after each test.
     */
    private final List<AutoCloseable> devices = new ArrayList<>();
    private AndroidDriver driver;
    /**
     * Numbers the callback hashes f1, f2, … JUnit makes a fresh instance for each test, so
     * numbering restarts at 1 every time.
     */
    private int calls;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        AppTestHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
        // Sets the app's language, country and fiscal flag before any job. Idling lets the app
        // finish its handling on the main looper.
        driver.action("{\"action\":\"apploaded\",\"data\":{\"lang\":\"ua\",\"spot_tablet_id\":\"1\",\"COMPANY_ID\":\"cafe\",\"country\":\"UA\",\"uses_fiscality\":true,\"isAllowedIntercom\":false}}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        // Closes in the order devices were added. If one close throws, the ones after it are not
        // closed.
        for (AutoCloseable d : devices) d.close();
    }

    private <T extends AutoCloseable> T device(T d) {
        devices.add(d);
        return d;
    }

    /**
     * Same polling as elsewhere, but it returns null on timeout so callers can assert with a
     * message of their own.
     */
    private static String await(Predicate<String> line) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String l : PageWebView.sent()) if (line.test(l)) return l;
            Thread.sleep(20);
        }
        return null;
    }

    /** Sends the action as the page does and returns the answer's payload. */
    private JSONObject call(String action, String device, String data) throws Exception {
        // A new hash per call keeps each answer apart from earlier ones in the shared record.
        String hash = "f" + (++calls);
        JSONObject d = new JSONObject(data);
        // With a device, the data becomes a fiscal job addressed to "fiscal" with the device JSON.
        // With null, the data is sent as given, which is how isReceiptPrinted is called.
        if (device != null) d.put("id", "fiscal").put("deviceClass", "nativeFiscalPrinter").put("device", new JSONObject(device));
        driver.action(new JSONObject().put("action", action).put("callbackHash", hash).put("data", d).toString());
        String line = await(l -> l.contains("\"hash\":\"" + hash + "\""));
        assertNotNull(action + " got no answer", line);
        // The recorded line is a JavaScript call. Its JSON argument lies between the first '(' and
        // the last ')', and the job's result sits under data.data.
        String props = line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
        return new JSONObject(props).getJSONObject("data").getJSONObject("data");
    }

    private static String receipt(long id, String type) {
        // Wraps the formatted receipt with the cashier's name, as printFiscalReceipt expects.
        return "{\"cashier\":\"Олена\",\"receipt\":" + String.format(RECEIPT, id, type) + "}";
    }

    private static String today(String pattern) {
        // Locale.US keeps the digits ASCII, so the text compares equal to the app's answers.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    // Maria

    @Test
    public void mariaReceiptOpensTheShiftGuardsDuplicatesAndReturns() throws Exception {
        MariaStandIn maria = device(new MariaStandIn("127.0.0.21", 4545));
        // The shift starts closed, so the sell must open it first; "nrep" in the received commands
        // shows that it did.
        maria.shiftOpen = false;
        assertEquals(0, call("printFiscalReceipt", MARIA, receipt(501, "sell")).getInt("error_code"));
        assertEquals(1, maria.receipts);
        assertEquals(5100, maria.cash);
        assertTrue(maria.received.toString(), maria.received.contains("nrep") && maria.received.contains("UPAS1111111111Олена"));
        assertTrue(maria.received.toString(), maria.received.contains("comp00000051000000000000000000005100"));

        // The same id and type a second time is refused as a duplicate, and the device's receipt
        // count stays at 1.
        JSONObject again = call("printFiscalReceipt", MARIA, receipt(501, "sell"));
        assertEquals("Duplicate receipt error", again.getString("error_text"));
        assertEquals(1, maria.receipts);

        // The return of 51 brings cash back to 0. Its item line begins with BFIS and the product
        // name.
        assertEquals(0, call("printFiscalReceipt", MARIA, receipt(502, "return")).getInt("error_code"));
        assertEquals(0, maria.cash);
        assertTrue(maria.received.stream().anyMatch(c -> c.startsWith("BFISКава")));

        String products = ",\"receiptProducts\":[{\"name\":\"Кава\",\"count\":2}]}";
        // isReceiptPrinted needs no device. Receipt 501 was printed and answers 0; receipt 503
        // never was and answers -2.
        assertEquals(0, call("isReceiptPrinted", null, "{\"receiptId\":501,\"receiptType\":\"sell\"" + products).getInt("error_code"));
        assertEquals(-2, call("isReceiptPrinted", null, "{\"receiptId\":503,\"receiptType\":\"sell\"" + products).getInt("error_code"));
    }

    @Test
    public void mariaReceiptCutOffMidwayIsNotPrintedAgainUnlessForced() throws Exception {
        MariaStandIn maria = device(new MariaStandIn("127.0.0.21", 4545));
        // With failNext set for "comp", the first print answers error_code 2 and the device counts
        // no receipt.
        maria.failNext.put("comp", "");
        assertEquals(2, call("printFiscalReceipt", MARIA, receipt(511, "sell")).getInt("error_code"));
        // Retrying the same receipt is refused with -5 and slug may_duplicate, and the device
        // still counts 0 receipts.
        JSONObject retry = call("printFiscalReceipt", MARIA, receipt(511, "sell"));
        assertEquals(-5, retry.getInt("error_code"));
        assertEquals("may_duplicate", retry.getJSONObject("error_detailed").getString("error_slug"));
        assertEquals(0, maria.receipts);
        // Adds force_print true next to the type. With it the same receipt does print, and the
        // count becomes 1.
        String forced = receipt(511, "sell").replace("\"type\":\"sell\"", "\"type\":\"sell\",\"force_print\":true");
        assertEquals(0, call("printFiscalReceipt", MARIA, forced).getInt("error_code"));
        assertEquals(1, maria.receipts);
    }

    @Test
    public void mariaReportsAndPeriodicReport() throws Exception {
        MariaStandIn maria = device(new MariaStandIn("127.0.0.21", 4545));
        assertEquals(0, call("printXReport", MARIA, "{}").getInt("error_code"));
        assertEquals(0, call("printZReport", MARIA, "{}").getInt("error_code"));
        assertEquals(5, maria.zCount);
        // Dates come in as dd.MM.yy. The device receives them as yyyyMMdd pairs behind FIRP or
        // IREP, one command for each setting of detailed.
        assertEquals(0, call("printPeriodicReport", MARIA, "{\"data\":{\"from\":\"01.12.24\",\"to\":\"31.12.24\",\"detailed\":true}}").getInt("error_code"));
        assertEquals(0, call("printPeriodicReport", MARIA, "{\"data\":{\"from\":\"01.12.24\",\"to\":\"31.12.24\",\"detailed\":false}}").getInt("error_code"));
        assertTrue(maria.received.toString(), maria.received.containsAll(List.of("ZREP", "NREP", "FIRP2024120120241231", "IREP2024120120241231")));
    }

    @Test
    public void mariaCashFlowNonFiscalNullReceiptAndDrawer() throws Exception {
        MariaStandIn maria = device(new MariaStandIn("127.0.0.21", 4545));
        // 100.5 in and 0.5 out leave 100.00, that is 10000 hundredths. The commands carry the
        // amounts as CAIOI0000010050 and CAIOO0000000050.
        assertEquals(0, call("printCashFlow", MARIA, "{\"sum\":100.5}").getInt("error_code"));
        assertEquals(0, call("printCashFlow", MARIA, "{\"sum\":-0.5}").getInt("error_code"));
        assertEquals(10000, maria.cash);
        // Taking out 200 when only 100 is held is refused with error_code 1, and the error text
        // comes from the device.
        JSONObject refused = call("printCashFlow", MARIA, "{\"sum\":-200}");
        assertEquals(1, refused.getInt("error_code"));
        assertTrue(refused.getString("error_text"), refused.getString("error_text").contains("недостатньо грошей"));

        assertEquals(0, call("printNonFiscal", MARIA, "{\"text\":\"Замовлення 7\"}").getInt("error_code"));
        // The null receipt shows up among the received commands as the text line "Тестовый чек".
        assertEquals(0, call("printNullReceipt", MARIA, "{}").getInt("error_code"));
        assertEquals(0, call("openCashDrawer", MARIA, "{}").getInt("error_code"));
        assertTrue(maria.received.toString(), maria.received.containsAll(List.of("CAIOI0000010050", "CAIOO0000000050",
                "DBEGA", "TEXT000Замовлення 7", "TEXT000Тестовый чек", "PRTX", "KASS")));
    }

    @Test
    public void mariaClockAndDpsInfo() throws Exception {
        MariaStandIn maria = device(new MariaStandIn("127.0.0.21", 4545));
        // "10:20:30" reaches the device as CTIM102030. The getTime check below only fixes the
        // first seven characters, so seconds may tick on.
        assertEquals(0, call("setTime", MARIA, "{\"time\":\"10:20:30\"}").getInt("error_code"));
        assertTrue(maria.received.contains("CTIM102030"));
        assertTrue(call("getTime", MARIA, "{}").getJSONObject("data").getString("time").startsWith("10:20:3"));
        // getDate answers today's date as yyyy.MM.dd.
        assertEquals(today("yyyy.MM.dd"), call("getDate", MARIA, "{}").getJSONObject("data").getString("date"));
        assertEquals(0, call("setDate", MARIA, "{\"date\":\"17.12.26\"}").getInt("error_code"));
        // getDpsInfo's date must be today plus 3 days, written as year.month.day with the month
        // counted from 1 and no zero padding.
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DATE, 3);
        assertEquals(in3Days.get(Calendar.YEAR) + "." + (in3Days.get(Calendar.MONTH) + 1) + "." + in3Days.get(Calendar.DATE),
                call("getDpsInfo", MARIA, "{}").getJSONObject("data").getString("date"));
    }

    @Test
    public void mariaThatDropsTheConnectionAnswersLostConnection() throws Exception {
        // This socket accepts each connection and closes it at once, which must answer error_code
        // 2. The .25 address has no listener and must answer 1. The thread ends when stop() closes
        // the socket and accept throws.
        ServerSocket dropping = device(new ServerSocket(4545, 4, InetAddress.getByName("127.0.0.24")));
        new Thread(() -> {
            try {
                while (true) dropping.accept().close();
            } catch (Exception ignored) {
            }
        }).start();
        assertEquals(2, call("printXReport", MARIA.replace("127.0.0.21", "127.0.0.24"), "{}").getInt("error_code"));
        assertEquals(1, call("printXReport", MARIA.replace("127.0.0.21", "127.0.0.25"), "{}").getInt("error_code"));
    }

    // Posnet

    @Test
    public void posnetReceiptReturnAndInvoice() throws Exception {
        PosnetStandIn posnet = device(new PosnetStandIn("127.0.0.22", 6666));
        // The items are 2 × 12.5 with discount -1, and 0.25 × 40 = 10. The payments are 20 in cash
        // and 14 by card, so the trend command's "to" is 3400 while the device's cash grows only
        // by the 20 in cash (2000).
        String sell = "{\"receipt\":{\"id\":601,\"type\":\"sell\",\"clientNip\":\"5260250274\",\"items\":[{\"name\":\"Kawa\",\"count\":2,\"price\":12.5,\"discount\":-1,\"tax\":0},"
                + "{\"name\":\"Ser\",\"count\":0.25,\"price\":40,\"tax\":1}],\"payments\":[{\"type\":\"cash\",\"sum\":20},{\"type\":\"card\",\"sum\":14}]}}";
        assertEquals(0, call("printFiscalReceipt", POSNET, sell).getInt("error_code"));
        assertEquals(1, posnet.receipts);
        assertEquals(2000, posnet.cash);
        assertEquals("3400", posnet.received.stream().filter(f -> f.get("cmd").equals("trend")).findFirst().get().get("to"));

        // A return of 12.5 takes cash from 2000 to 750.
        assertEquals(0, call("printFiscalReceipt", POSNET, "{\"receipt\":{\"id\":602,\"type\":\"return\",\"total\":12.5,\"items\":[]}}").getInt("error_code"));
        assertEquals(750, posnet.cash);

        // An invoice goes through printInvoice and is counted on its own, apart from receipts.
        String invoice = "{\"receipt\":{\"facture\":{\"invoiceNumber\":\"FV/1/2026\",\"recepient\":\"Firma\",\"nip\":\"5260250274\",\"payDay\":\"2026-12-31\",\"payType\":\"przelew\"},"
                + "\"items\":[{\"name\":\"Usługa\",\"count\":1,\"price\":100,\"tax\":0}]}}";
        assertEquals(0, call("printInvoice", POSNET, invoice).getInt("error_code"));
        assertEquals(1, posnet.invoices);
    }

    @Test
    public void posnetReportsCashNonFiscalDrawerAndUnsupportedJobs() throws Exception {
        PosnetStandIn posnet = device(new PosnetStandIn("127.0.0.22", 6666));
        for (String job : new String[]{"printXReport", "printZReport", "printNullReceipt", "openCashDrawer"})
            assertEquals(job, 0, call(job, POSNET, "{}").getInt("error_code"));
        // 50 in and 20 out leave 30, that is 3000 hundredths.
        assertEquals(0, call("printCashFlow", POSNET, "{\"sum\":50}").getInt("error_code"));
        assertEquals(0, call("printCashFlow", POSNET, "{\"sum\":-20}").getInt("error_code"));
        assertEquals(3000, posnet.cash);
        assertEquals(0, call("printNonFiscal", POSNET, "{\"text\":\"Zamówienie\\n7\"}").getInt("error_code"));
        // Across all the jobs above the device recorded one daily report, a periodicrepbydate
        // whose fd is today as yyyy-MM-dd, and three formline commands.
        assertEquals(1, posnet.dailyReports);
        assertEquals(today("yyyy-MM-dd"), posnet.received.stream().filter(f -> f.get("cmd").equals("periodicrepbydate")).findFirst().get().get("fd"));
        assertEquals(3, posnet.received.stream().filter(f -> f.get("cmd").equals("formline")).count());
        // Every one of these jobs must answer error_code 1 on Posnet, sent here with the same
        // data.
        for (String job : new String[]{"getTime", "getDate", "setTime", "getDpsInfo", "printPeriodicReport"})
            assertEquals(job, 1, call(job, POSNET, "{\"time\":\"10:00:00\"}").getInt("error_code"));
    }

    @Test
    public void posnetCustomFramesAndBadChecksum() throws Exception {
        PosnetStandIn posnet = device(new PosnetStandIn("127.0.0.22", 6666));
        // A custom-bytearray frame is STX (2), the body, '#', four hex CRC digits and ETX (3). The
        // good CRC comes from PosnetStandIn.crc over the body.
        byte[] body = "opendrwr\t".getBytes(StandardCharsets.US_ASCII);
        String good = frame(body, String.format("%04X", PosnetStandIn.crc(body, 0, body.length)));
        assertEquals(0, call("custom-bytearray", POSNET, "{\"bytes\":[" + good + "]}").getInt("error_code"));
        assertEquals("opendrwr", posnet.received.get(0).get("cmd"));
        // CRC "0000" does not match the body, so the device answers 5 with its Polish checksum
        // message.
        JSONObject bad = call("custom-bytearray", POSNET, "{\"bytes\":[" + frame(body, "0000") + "]}");
        assertEquals(5, bad.getInt("error_code"));
        assertEquals("Zła suma kontrolna", bad.getString("error_text"));
    }

    /**
     * Builds the frame as a JSON array of byte values. The body and CRC are ASCII, so every value
     * is between 0 and 127.
     */
    private static String frame(byte[] body, String crc) {
        JSONArray bytes = new JSONArray().put(2);
        for (byte b : body) bytes.put(b);
        for (byte b : ("#" + crc).getBytes(StandardCharsets.US_ASCII)) bytes.put(b);
        return bytes.put(3).toString();
    }

    // Unisystem

    @Test
    public void unisystemReceiptRegistersProductsGuardsDuplicatesAndReturns() throws Exception {
        // Unisystem listens on port 21700.
        UnisystemStandIn mini = device(new UnisystemStandIn("127.0.0.23", 21700));
        assertEquals(0, call("printFiscalReceipt", UNISYSTEM, receipt(701, "sell")).getInt("error_code"));
        assertEquals(1, mini.receipts);
        assertEquals(5100, mini.cash);
        // The sell registers its one product. After the return of the same item there is still
        // only one, so a product is registered once, not per receipt.
        assertEquals(1, mini.products.size());
        assertEquals("Duplicate receipt error", call("printFiscalReceipt", UNISYSTEM, receipt(701, "sell")).getString("error_text"));
        assertEquals(0, call("printFiscalReceipt", UNISYSTEM, receipt(702, "return")).getInt("error_code"));
        assertEquals(2, mini.receipts);
        assertEquals(0, mini.cash);
        assertEquals(1, mini.products.size());
    }

    @Test
    public void unisystemReportsCashNonFiscalAndDrawer() throws Exception {
        UnisystemStandIn mini = device(new UnisystemStandIn("127.0.0.23", 21700));
        for (String job : new String[]{"printXReport", "printZReport", "printNullReceipt", "openCashDrawer"})
            assertEquals(job, 0, call(job, UNISYSTEM, "{}").getInt("error_code"));
        assertEquals(7, mini.zCount);
        assertEquals(0, call("printPeriodicReport", UNISYSTEM, "{\"data\":{\"from\":\"01.12.24\",\"to\":\"31.12.24\",\"detailed\":false}}").getInt("error_code"));
        // The periodic report reached the device as a command starting with ASCII "OC" followed by
        // byte value 17.
        assertTrue(mini.received.stream().anyMatch(c -> new String(c, 0, 2).equals("OC") && c[2] == 17));
        assertEquals(0, call("printNonFiscal", UNISYSTEM, "{\"text\":\"Замовлення 7\"}").getInt("error_code"));
        assertEquals(0, call("printCashFlow", UNISYSTEM, "{\"sum\":80}").getInt("error_code"));
        assertEquals(8000, mini.cash);
        // Taking out 100 when 80 is held answers error_code 8 with the device's message.
        JSONObject refused = call("printCashFlow", UNISYSTEM, "{\"sum\":-100}");
        assertEquals(8, refused.getInt("error_code"));
        assertTrue(refused.getString("error_text"), refused.getString("error_text").startsWith("Неможливо виконати команду"));
    }

    @Test
    public void unisystemClockAndDpsInfo() throws Exception {
        UnisystemStandIn mini = device(new UnisystemStandIn("127.0.0.23", 21700));
        // setDate takes dd.MM.yy; getDate answers the same day as yyyy.MM.dd.
        assertEquals(0, call("setDate", UNISYSTEM, "{\"date\":\"08.04.24\"}").getInt("error_code"));
        assertEquals(0, call("setTime", UNISYSTEM, "{\"time\":\"10:20:30\"}").getInt("error_code"));
        assertEquals("2024.04.08", call("getDate", UNISYSTEM, "{}").getJSONObject("data").getString("date"));
        assertTrue(call("getTime", UNISYSTEM, "{}").getJSONObject("data").getString("time").startsWith("10:20:"));
        // The device's last-document time is set directly (Calendar months count from 0), and
        // getDpsInfo must report it as date and time.
        mini.lastDocument.set(2024, Calendar.DECEMBER, 31, 10, 20, 30);
        JSONObject dps = call("getDpsInfo", UNISYSTEM, "{}").getJSONObject("data");
        assertEquals("2024.12.31", dps.getString("date"));
        assertEquals("10:20:30", dps.getString("time"));
    }

    // MG printer bridge

    private static String decoded(String js) {
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(js);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(sb).toString();
    }

    @Test
    public void mgRequestWithDigestAuthAndPrinterSearch() throws Exception {
        MgPrinterStandIn mg = new MgPrinterStandIn("127.0.0.80", 80);
        devices.add(mg::stop);
        // The answer comes back as a call to app.mgDriver.checkException carrying the device's
        // response and the job name printCheck.
        driver.sendRequestToMg("http://127.0.0.80/cgi/chk", "{\"F\":[{\"S\":{\"name\":\"Kava\",\"price\":25.5}}]}", "post", "printCheck");
        String answer = await(l -> l.contains("app.mgDriver.checkException"));
        assertNotNull(answer);
        assertTrue(decoded(answer), decoded(answer).contains("('{\"id\":1}','printCheck')"));
        // The device recorded the request path, a space, and the body exactly as sent.
        assertEquals("/cgi/chk {\"F\":[{\"S\":{\"name\":\"Kava\",\"price\":25.5}}]}", mg.documents.get(0));
        // Nothing listens on port 1 of .81, so the refused request must still answer, with an
        // empty response and the job name.
        driver.sendRequestToMg("http://127.0.0.81:1/cgi/chk", "{}", "post", "printCheck");
        assertNotNull("a refused request got no answer", await(l -> l.contains("('','printCheck')")));

        driver.findMGPrinter();
        String found = await(l -> l.contains("app.mgDriver.onPrinterFound"));
        assertNotNull(found);
        assertTrue(decoded(found), decoded(found).contains("('127.0.0.80','{") && decoded(found).contains("\"serial\":\"MG00000001\""));
    }
}
