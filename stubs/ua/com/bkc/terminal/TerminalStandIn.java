// Stand-in for the bank card terminal that the bposlib stand-in (stubs/ua/com/bkc/bposlib) reaches
// over TCP: it listens on 127.0.0.1 and answers that stand-in's line protocol, one reply line per
// request line: "PURCHASE amount add merchant", "REFUND amount add merchant rrn", "CONFIRM",
// "RECEIPT", "CANCEL" -> "OK key=value|..." or "ERR <errorCode> <responseCode> <description>".
// No card is read: after a short wait for the card, which CANCEL ends, each purchase uses one test
// card. Refunds need the rrn and merchant of an earlier purchase and at most its amount.
package ua.com.bkc.terminal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TerminalStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final int merchants;
    /** How long a purchase waits for the card, in ms. */
    public volatile long cardWaitMs = 300;
    private final Map<String, long[]> purchases = new HashMap<>(); // rrn -> {amount, merchant}
    private int invoice;
    private String lastReceipt = "";

    /** A terminal with merchants 1..merchants, on the given port of 127.0.0.1 (0 = any free port). */
    public TerminalStandIn(int port, int merchants) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.merchants = merchants;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public TerminalStandIn start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            CountDownLatch[] card = {null};
            String line;
            while ((line = in.readLine()) != null) {
                String[] p = line.split(" ");
                switch (p[0]) {
                    case "PURCHASE":
                    case "REFUND": {
                        CountDownLatch cancel = new CountDownLatch(1);
                        card[0] = cancel;
                        Thread op = new Thread(() -> {
                            try {
                                boolean cancelled = cancel.await(cardWaitMs, TimeUnit.MILLISECONDS);
                                synchronized (out) {
                                    out.println(cancelled ? "ERR 4 1001 Transaction canceled by user" : transaction(p));
                                }
                            } catch (InterruptedException ignored) {
                            }
                        });
                        op.setDaemon(true);
                        op.start();
                        break;
                    }
                    case "CANCEL":
                        if (card[0] != null) card[0].countDown();
                        synchronized (out) {
                            out.println("OK");
                        }
                        break;
                    case "CONFIRM":
                        synchronized (out) {
                            out.println("OK");
                        }
                        break;
                    case "RECEIPT":
                        synchronized (out) {
                            out.println("OK receipt=" + lastReceipt);
                        }
                        break;
                    default:
                        synchronized (out) {
                            out.println("ERR 1 0 Unknown command");
                        }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private synchronized String transaction(String[] p) {
        boolean refund = p[0].equals("REFUND");
        long amount = Long.parseLong(p[1]);
        int merchant = Integer.parseInt(p[3]);
        if (amount <= 0 || merchant < 1 || merchant > merchants) return "ERR 4 1002 Declined";
        String rrn;
        if (refund) {
            rrn = p.length > 4 ? p[4] : "";
            long[] original = purchases.get(rrn);
            if (original == null || original[1] != merchant || amount > original[0]) return "ERR 4 1000 Refund refused";
            original[0] -= amount;
        } else {
            rrn = String.format("%012d", 100000 + ++invoice);
            purchases.put(rrn, new long[]{amount, merchant});
        }
        String auth = String.format("%06d", Math.abs((rrn + amount).hashCode()) % 1_000_000);
        lastReceipt = "<bmp logo>LOGO\\n<adv12>TEST SHOP\\n" + (refund ? "REFUND " : "SALE ") + amount / 100 + "."
                + String.format("%02d", amount % 100) + " UAH\\nRRN " + rrn + "\\nAUTH " + auth;
        return "OK rrn=" + rrn + "|invoice=" + invoice + "|pan=4111XXXXXXXX1111|issuer=VISA|terminal=T0000001|type="
                + (refund ? 2 : 1) + "|auth=" + auth + "|merchant=M" + merchant + "|sign=0";
    }
}
