/*
 * Stand-in for a Posnet fiscal printer (Poland) on the LAN: a TCP server taking frames
 * STX cmd TAB {key value TAB}* '#' CRC ETX (CRC-16 poly 0x1021, init 0, over cmd..last TAB, in
 * hex) and answering STX cmd TAB [fields TAB] '#' CRC ETX, or STX cmd TAB ?code TAB '#' CRC ETX on
 * an error (5 for a bad CRC, 1 for an unknown command, 2008 for a wrong total). It keeps the
 * transaction in progress, the cash, the daily report counter and the clock. Not the firmware:
 * only the commands the app sends.
 */
package fiscaldevices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PosnetStandIn implements AutoCloseable {
    private static final Charset CP1250 = Charset.forName("CP1250");
    private final ServerSocket server;
    /** Every command received: name and fields (key to value). */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    public final String serial = "ABC12345678";
    public long cash;
    public int dailyReports;
    public int receipts;
    public int invoices;
    private long linesTotal = -1;
    private long paid;

    public PosnetStandIn(String address, int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getByName(address));
        Thread t = new Thread(this::serve, "posnet-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public static int crc(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b == 0x02) frame.reset();
                    else if (b != 0x03) frame.write(b);
                    else {
                        out.write(answer(frame.toByteArray()));
                        out.flush();
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] frame(String body) {
        byte[] b = body.getBytes(CP1250);
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(0x02);
        r.writeBytes(b);
        r.writeBytes(("#" + String.format("%04X", crc(b, 0, b.length))).getBytes(CP1250));
        r.write(0x03);
        return r.toByteArray();
    }

    private synchronized byte[] answer(byte[] f) {
        int hash = -1;
        for (int i = f.length - 1; i >= 0; i--) if (f[i] == '#') { hash = i; break; }
        String body = new String(f, 0, Math.max(hash, 0), CP1250);
        String cmd = body.contains("\t") ? body.substring(0, body.indexOf('\t')) : body;
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("cmd", cmd);
        String[] parts = body.split("\t");
        for (int i = 1; i < parts.length; i++) if (parts[i].length() >= 2) fields.put(parts[i].substring(0, 2), parts[i].substring(2));
        received.add(fields);
        int sent;
        try {
            sent = Integer.parseInt(new String(f, hash + 1, f.length - hash - 1, CP1250), 16);
        } catch (RuntimeException e) {
            sent = -1;
        }
        if (hash < 0 || sent != crc(f, 0, hash)) return error(cmd, 5);
        switch (cmd) {
            case "trinit": case "trfvinit":
                linesTotal = 0;
                paid = 0;
                return ok(cmd, "");
            case "trnipset": case "formstart": case "formline": case "formend": case "opendrwr":
            case "periodicrepbydate":
                return ok(cmd, "");
            case "trline": {
                if (linesTotal < 0 || !fields.containsKey("na") || !fields.containsKey("pr")) return error(cmd, 2);
                long line = Math.round(Long.parseLong(fields.get("pr")) * Double.parseDouble(fields.get("il")));
                if (fields.containsKey("rw")) line += ("1".equals(fields.get("rd")) ? -1 : 1) * Long.parseLong(fields.get("rw"));
                linesTotal += line;
                return ok(cmd, "");
            }
            case "trpayment":
                if ("0".equals(fields.get("ty"))) cash += Long.parseLong(fields.get("wa"));
                paid += Long.parseLong(fields.get("wa"));
                return ok(cmd, "");
            case "trend": {
                if (linesTotal < 0) return error(cmd, 2);
                if (Long.parseLong(fields.get("to")) != linesTotal) return error(cmd, 2008);
                if (fields.containsKey("fp")) receipts++;
                else invoices++;
                linesTotal = -1;
                return ok(cmd, "");
            }
            case "trcancel":
                linesTotal = -1;
                return ok(cmd, "");
            case "trreturn":
                cash -= Long.parseLong(fields.get("kw"));
                return ok(cmd, "");
            case "cash":
                cash += ("1".equals(fields.get("wp")) ? 1 : -1) * Long.parseLong(fields.get("kw"));
                return ok(cmd, "");
            case "dailyrep":
                dailyReports++;
                cash = 0;
                return ok(cmd, "");
            case "rtcget":
                return ok(cmd, "da" + new SimpleDateFormat("yyyy-MM-dd;HH:mm", Locale.US).format(new Date()) + "\t");
            case "sid":
                return ok(cmd, "nu" + serial + "\t");
            default:
                return error(cmd, 1);
        }
    }

    private static byte[] ok(String cmd, String fields) {
        return frame(cmd + "\t" + fields);
    }

    private static byte[] error(String cmd, int code) {
        return frame(cmd + "\t?" + code + "\t");
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
