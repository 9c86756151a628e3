// Stand-in for the bank terminal library ua.com.bkc.bposlib (a native AAR, not served). Like the
// library, each command starts at once and runs in the background: LastResult() is 2 while it runs,
// then 0 (success) or 1 (error, see LastErrorCode/LastErrorDescription/ResponseCode). The terminal
// is a device; this stand-in talks to it over TCP with its own line protocol:
//   request  "<COMMAND> <arg>..." (PURCHASE amount add merchant | REFUND amount add merchant rrn |
//            CONFIRM | RECEIPT | CANCEL), one line;
//   reply    "OK key=value|key=value..." or "ERR <errorCode> <responseCode> <description>", one line.
// Reply keys: rrn, invoice, pan, issuer, terminal, type, auth, merchant, sign, receipt (with "\n"
// written as "\\n").
package ua.com.bkc.bposlib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BPOSLib {
    private static final byte OK = 0, ERROR = 1, PROCESS = 2;
    private static final int TIMEOUT_MS = 3000;

    private volatile byte lastResult = OK;
    private volatile int lastErrorCode;
    private volatile String lastErrorDescription = "";
    private volatile int responseCode;
    private volatile Map<String, String> values = new HashMap<>();
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    private int errorLang;
    private String logPath;

    private interface Job { void run() throws IOException; }

    private void start(Job job) {
        lastResult = PROCESS;
        Thread t = new Thread(() -> {
            try {
                job.run();
                if (lastResult == PROCESS) lastResult = OK;
            } catch (IOException e) {
                fail(3, 0, "Connection error: " + e.getMessage());
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void fail(int code, int response, String description) {
        lastErrorCode = code;
        responseCode = response;
        lastErrorDescription = description;
        lastResult = ERROR;
    }

    public void CommOpenTCP(String ip, String port) {
        start(() -> {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, Integer.parseInt(port)), TIMEOUT_MS);
            synchronized (this) {
                socket = s;
                reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                writer = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            }
        });
    }

    public void CommClose() {
        start(() -> {
            synchronized (this) {
                if (socket != null) socket.close();
                socket = null;
            }
        });
    }

    private void command(String line) {
        start(() -> {
            BufferedReader r;
            synchronized (this) {
                if (writer == null) {
                    fail(3, 0, "Not connected");
                    return;
                }
                writer.println(line);
                r = reader;
            }
            String reply = r.readLine();
            if (reply == null) throw new IOException("terminal closed the connection");
            if (reply.startsWith("OK")) {
                Map<String, String> map = new HashMap<>();
                for (String pair : reply.substring(2).trim().split("\\|")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\\n", "\r\n"));
                }
                // A purchase or refund starts a new transaction; other replies add to it.
                if (line.startsWith("PURCHASE") || line.startsWith("REFUND")) values = map;
                else values.putAll(map);
            } else {
                String[] parts = reply.split(" ", 4);
                fail(parts.length > 1 ? Integer.parseInt(parts[1]) : 1, parts.length > 2 ? Integer.parseInt(parts[2]) : 0,
                        parts.length > 3 ? parts[3] : "Terminal error");
            }
        });
    }

    public void Purchase(int amount, int addAmount, byte merchIdx) {
        command("PURCHASE " + amount + " " + addAmount + " " + merchIdx);
    }

    public void Refund(int amount, int addAmount, byte merchIdx, String rrn) {
        command("REFUND " + amount + " " + addAmount + " " + merchIdx + " " + rrn);
    }

    /** Confirms the last transaction; answers 0 when the command was accepted. */
    public int Confirm() {
        if (writer == null) return 3;
        command("CONFIRM");
        return 0;
    }

    public void ReqCurrReceipt() {
        command("RECEIPT");
    }

    public void Cancel() {
        if (writer == null) return;
        command("CANCEL");
    }

    public void SetErrorLang(int lang) {
        errorLang = lang;
    }

    /** Logging goes to the given file in the library; here the path is only kept. */
    public void useLogging(byte level, String path) {
        logPath = path;
        lastResult = OK;
    }

    private String v(String key) {
        return values.get(key);
    }

    private int i(String key) {
        try {
            return Integer.parseInt(v(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String Receipt() { return v("receipt"); }

    public String RRN() { return v("rrn"); }

    public int InvoiceNum() { return i("invoice"); }

    public String PAN() { return v("pan"); }

    public String IssueName() { return v("issuer"); }

    public String TerminalID() { return v("terminal"); }

    public byte TxnType() { return (byte) i("type"); }

    public String AuthCode() { return v("auth"); }

    public String MerchantID() { return v("merchant"); }

    public byte SignVerif() { return (byte) i("sign"); }

    public byte LastResult() { return lastResult; }

    public int LastErrorCode() { return lastErrorCode; }

    public String LastErrorDescription() { return lastErrorDescription; }

    public int ResponseCode() { return responseCode; }
}
