/*
 * Stand-in for a Maria fiscal register (Ukraine) on the LAN: a TCP server taking frames
 * FD &lt;mnemonic+data in CP866&gt; &lt;length&gt; FE and answering each with state frames
 * FD &lt;text&gt; &lt;filler&gt; FE: the command's data (if any), DONE on success or an error token,
 * then READY. It keeps the shift, the Z counter, the taxes, the cash in the drawer, the receipt in
 * progress, the article table and the clock. Not the device's firmware: only the commands the app
 * sends.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MariaStandIn implements AutoCloseable {
    public static final Charset CP866 = Charset.forName("CP866");
    private final ServerSocket server;
    /** Every command received, as mnemonic + data text. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final String serial = "MR00012345";
    public boolean shiftOpen = true;
    public int zCount = 4;
    public long cash;
    public long receiptTotal = -1;
    public int receipts;
    public long clockOffset;
    /** Articles by id: name, divisibility flag, tax map. */
    public final Map<Integer, String[]> articles = new HashMap<>();
    /** A token answered instead of DONE to the next command with this mnemonic (one time); "" drops the connection. */
    public final Map<String, String> failNext = new HashMap<>();

    public MariaStandIn(String address, int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getByName(address));
        Thread t = new Thread(this::serve, "maria-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b == 0xFD) frame.reset();
                    else if (b != 0xFE) frame.write(b);
                    else {
                        byte[] f = frame.toByteArray();
                        boolean lengthOk = f.length > 0 && (f[f.length - 1] & 0xFF) == f.length;
                        String cmd = new String(f, 0, Math.max(0, f.length - 1), CP866);
                        received.add(cmd);
                        byte[] answer = lengthOk ? answer(cmd) : reply(null, "SOFTBLOCK");
                        if (answer.length == 0) break;
                        out.write(answer);
                        out.flush();
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] frame(String text) {
        byte[] t = text.getBytes(CP866);
        byte[] r = new byte[t.length + 3];
        r[0] = (byte) 0xFD;
        System.arraycopy(t, 0, r, 1, t.length);
        r[t.length + 1] = (byte) (t.length + 1);
        r[t.length + 2] = (byte) 0xFE;
        return r;
    }

    private static byte[] reply(String data, String state) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        if (data != null) r.writeBytes(frame(data));
        r.writeBytes(frame(state));
        r.writeBytes(frame("READY"));
        return r.toByteArray();
    }

    private static String digits(long value, int width) {
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    private synchronized byte[] answer(String cmd) {
        String m = cmd.length() < 4 ? cmd : cmd.substring(0, 4);
        String d = cmd.length() < 4 ? "" : cmd.substring(4);
        String fail = failNext.remove(m);
        if (fail != null) return fail.isEmpty() ? new byte[0] : reply(null, fail);
        switch (m) {
            case "CSIN": case "CTXT": case "TEXT": case "NLPR": case "ACLD": case "TGCD": case "PSDt":
            case "KASS": case "ZREP": case "FIRP": case "IREP": case "DBEG": case "PRTX":
                return reply(null, "DONE");
            case "UPAS":
                return reply(null, d.startsWith("1111111111") ? "DONE" : "SOFTUPAS");
            case "CANC":
                receiptTotal = -1;
                return reply(null, "DONE");
            case "CNAL":
                return reply("CNAL" + "ПДВ     1 2000" + "ПДВ     2 0700" + "БЕЗ ПДВ 3 0000", "DONE");
            case "CONf": {
                String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now());
                String status = serial + "3000123456" + String.format("%-36s", "ТОВ СТЕНД") + date
                        + "0000000" + (shiftOpen ? "0" : "1") + digits(shiftOpen ? zCount : zCount + 1, 12);
                return reply("CONf" + status, "DONE");
            }
            case "nrep":
                if (shiftOpen) return reply(null, "SOFTREGIST");
                shiftOpen = true;
                return reply(null, "DONE");
            case "PREP":
                if (!shiftOpen) return reply(null, "SOFTNREP");
                receiptTotal = 0;
                return reply(null, "DONE");
            case "FISC": case "BFIS": {
                if (receiptTotal < 0) return reply(null, "SOFTCHECK");
                receiptTotal += Long.parseLong(d.substring(12, 21));
                int sign = d.indexOf("             ", 37) - 1;
                if (sign < 37) return reply(null, "SOFTPARAM");
                String region = d.substring(37, sign);
                String mask = region.substring(0, region.length() - region.length() % 6);
                String id = region.substring(mask.length());
                char[] taxMap = "00000000".toCharArray();
                for (int i = 0; i < mask.length(); i += 6) {
                    int group = "АБВГДЕЖЗ".indexOf(mask.charAt(i));
                    if (group >= 0) taxMap[group] = mask.charAt(i);
                }
                if (new String(taxMap).equals("00000000")) return reply(null, "SOFTPARAM");
                articles.put(Integer.parseInt(id.substring(0, id.length() - 3), 16) * 1000 + Integer.parseInt(id.substring(id.length() - 3)),
                        new String[]{d.substring(0, 12).trim(), String.valueOf(d.charAt(35)), new String(taxMap)});
                return reply(null, "DONE");
            }
            case "comp": case "COMP": {
                if (receiptTotal < 0) return reply(null, "SOFTCHECK");
                boolean ret = d.startsWith("0000000000");
                long total = Long.parseLong(d.substring(ret ? 10 : 0, ret ? 20 : 10));
                if (total != receiptTotal) return reply(null, "SOFTPARAM");
                long paidCash = m.equals("COMP") ? Long.parseLong(d.substring(d.length() - 10))
                        : d.indexOf("00", 20) == 20 ? Long.parseLong(d.substring(22, 32)) : 0;
                cash += ret ? -paidCash : paidCash;
                receiptTotal = -1;
                receipts++;
                return reply(null, "DONE");
            }
            case "NREP":
                if (!shiftOpen) return reply(null, "SOFTREGIST");
                shiftOpen = false;
                zCount++;
                cash = 0;
                return reply(null, "DONE");
            case "CAIO": {
                long sum = Long.parseLong(d.substring(1));
                if (d.startsWith("O") && sum > cash) return reply(null, "SOFTNEED");
                cash += d.startsWith("I") ? sum : -sum;
                return reply(null, "DONE");
            }
            case "GETD":
                return reply("GETD" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now()), "DONE");
            case "CTIM": {
                Date n = now();
                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(n);
                try {
                    Date set = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(day + d);
                    clockOffset += set.getTime() - n.getTime();
                } catch (Exception e) {
                    return reply(null, "SOFTPARAM");
                }
                return reply(null, "DONE");
            }
            case "ARTD": {
                int id = Integer.parseInt(d.substring(0, d.length() - 3), 16) * 1000 + Integer.parseInt(d.substring(d.length() - 3));
                String[] article = articles.get(id);
                if (article == null) return reply("ARTDBADART", "DONE");
                return reply("ARTD" + Integer.toHexString(id / 1000) + digits(id % 1000, 3)
                        + String.format("%-24s", article[0]) + article[1] + article[2], "DONE");
            }
            default:
                return reply(null, "SOFTCOMMAN");
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
