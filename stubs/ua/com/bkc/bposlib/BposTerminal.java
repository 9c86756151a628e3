// Stand-in for the bank card terminal that bposlib drives (a device): a TCP server on this machine
// speaking BPOSLib's line protocol (see BPOSLib.java). It approves a purchase of a positive amount
// with a new RRN, refunds only a known RRN up to its amount, keeps the last receipt, and declines
// (error 4, response code 05) anything else. Terminals listen on port 2000; give each its own
// loopback address.
package ua.com.bkc.bposlib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BposTerminal implements AutoCloseable {
    public static final int PORT = 2000;

    private final ServerSocket server;
    private final Map<String, Integer> approved = new ConcurrentHashMap<>();
    private volatile String lastReceipt = "";
    private int nextRrn = 100000;

    public BposTerminal(String loopbackAddress) throws IOException {
        server = new ServerSocket(PORT, 4, InetAddress.getByName(loopbackAddress));
        Thread t = new Thread(this::acceptLoop, "bpos-terminal");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) out.println(answer(line.split(" ")));
        } catch (IOException ignored) {
        }
    }

    private synchronized String answer(String[] cmd) {
        switch (cmd[0]) {
            case "PURCHASE": {
                int amount = Integer.parseInt(cmd[1]);
                if (amount <= 0) return "ERR 4 5 Declined";
                String rrn = String.valueOf(nextRrn++);
                approved.put(rrn, amount);
                return transaction(rrn, amount, cmd[3], "PURCHASE");
            }
            case "REFUND": {
                int amount = Integer.parseInt(cmd[1]);
                Integer paid = cmd.length > 4 ? approved.get(cmd[4]) : null;
                if (paid == null || amount <= 0 || amount > paid) return "ERR 4 5 Declined";
                approved.put(cmd[4], paid - amount);
                return transaction(cmd[4], amount, cmd[3], "REFUND");
            }
            case "CONFIRM":
            case "CANCEL":
                return "OK";
            case "RECEIPT":
                return "OK receipt=" + lastReceipt;
            default:
                return "ERR 1 0 Unknown command";
        }
    }

    private String transaction(String rrn, int amount, String merchant, String type) {
        lastReceipt = type + "\\nRRN " + rrn + "\\nAMOUNT " + amount / 100 + "." + String.format("%02d", amount % 100);
        return "OK rrn=" + rrn + "|invoice=" + (Integer.parseInt(rrn) - 99999) + "|pan=XXXXXXXXXXXX0000|issuer=VISA|terminal=T0000001"
                + "|type=" + ("PURCHASE".equals(type) ? 1 : 2) + "|auth=A" + rrn + "|merchant=" + merchant + "|sign=0|receipt=" + lastReceipt;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
