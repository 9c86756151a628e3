/*
 * Stand-in for a Unisystem MINI-FP fiscal register (Ukraine) on the LAN: a TCP server taking
 * requests 1B sizeLo sizeHi cmd(2) data crcLo crcHi (size = 2 + data, CRC-16 reflected 0x8408,
 * init 0, over the whole frame) and answering status(1) sizeLo sizeHi cmd(2) data crc(2) in one
 * write: status 06 done, 15 refused with a two-byte error code (6 bad CRC, 7 unknown command,
 * 8 not possible now). It keeps the products, the receipt in progress, the cash, the shift and Z
 * counter, the clock and the last fiscal document's date and time (as the GS status reply carries
 * them). Not the firmware: only the commands the app sends.
 */
package fiscaldevices;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UnisystemStandIn implements AutoCloseable {
    private final ServerSocket server;
    /** Every command received: two ASCII letters, then the data bytes. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    public final Map<Integer, byte[]> products = new TreeMap<>();
    public final int password = 4321;
    public int shift = 7;
    public int zCount = 6;
    public long cash;
    public int receipts;
    /** Receipt in progress: total and paid in coins, -1 when none is open. */
    public long receiptTotal = -1;
    private long paid;
    private boolean returnReceipt;
    public final Calendar clock = Calendar.getInstance();
    public final Calendar lastDocument = Calendar.getInstance();

    public UnisystemStandIn(String address, int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getByName(address));
        Thread t = new Thread(this::serve, "unisystem-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public static int crc(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return crc;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    if (in.readUnsignedByte() != 0x1B) continue;
                    int lo = in.readUnsignedByte(), hi = in.readUnsignedByte();
                    byte[] f = new byte[3 + lo + (hi << 8) + 2];
                    f[0] = 0x1B;
                    f[1] = (byte) lo;
                    f[2] = (byte) hi;
                    in.readFully(f, 3, f.length - 3);
                    out.write(answer(f));
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] reply(int status, byte[] cmd, byte[] data) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(status);
        r.write((2 + data.length) & 0xFF);
        r.write((2 + data.length) >> 8);
        r.writeBytes(cmd);
        r.writeBytes(data);
        byte[] b = r.toByteArray();
        int c = crc(b, b.length);
        r.write(c & 0xFF);
        r.write(c >> 8);
        return r.toByteArray();
    }

    private static byte[] le(long value, int size) {
        byte[] r = new byte[size];
        for (int i = 0; i < size; i++) r[i] = (byte) (value >> (8 * i));
        return r;
    }

    private static long le(byte[] d, int at, int size) {
        long v = 0;
        for (int i = size - 1; i >= 0; i--) v = (v << 8) | (d[at + i] & 0xFF);
        return v;
    }

    private synchronized byte[] answer(byte[] f) {
        byte[] cmd = {f[3], f[4]};
        byte[] d = java.util.Arrays.copyOfRange(f, 5, f.length - 2);
        received.add(java.util.Arrays.copyOfRange(f, 3, f.length - 2));
        byte[] none = new byte[0];
        if (le(f, f.length - 2, 2) != crc(f, f.length - 2)) return reply(0x15, cmd, le(6, 2));
        switch (new String(cmd)) {
            case "O4":
                receiptTotal = -1;
                return reply(0x06, cmd, none);
            // These commands get an empty success reply without their data being checked, and they
            // change none of the state kept here.
            case "PT": case "OB": case "00": case "O5": case "E5": case "OF": case "DO":
                return reply(0x06, cmd, none);
            case "GS": {
                byte[] status = new byte[34];
                System.arraycopy(le(shift, 4), 0, status, 6, 4);
                Calendar t = lastDocument;
                int days = ((t.get(Calendar.YEAR) - 2000) * 12 + t.get(Calendar.MONTH)) * 31 + t.get(Calendar.DAY_OF_MONTH) - 1;
                int halfSeconds = (t.get(Calendar.HOUR_OF_DAY) * 3600 + t.get(Calendar.MINUTE) * 60 + t.get(Calendar.SECOND)) / 2;
                System.arraycopy(le(days, 2), 0, status, 30, 2);
                System.arraycopy(le(halfSeconds, 2), 0, status, 32, 2);
                return reply(0x06, cmd, status);
            }
            case "57": {
                ByteArrayOutputStream r = new ByteArrayOutputStream();
                for (Map.Entry<Integer, byte[]> p : products.entrySet())
                    if (p.getKey() >= le(d, 0, 4) && p.getKey() <= le(d, 4, 4)) r.writeBytes(p.getValue());
                return reply(0x06, cmd, r.toByteArray());
            }
            case "30":
                if (d.length != 70) return reply(0x15, cmd, le(5, 2));
                products.put((int) le(d, 0, 4), d);
                return reply(0x06, cmd, none);
            case "O8":
                if (receiptTotal >= 0) return reply(0x15, cmd, le(8, 2));
                receiptTotal = 0;
                paid = 0;
                returnReceipt = d[0] == 1;
                return reply(0x06, cmd, none);
            case "O1":
                if (receiptTotal < 0 || !products.containsKey((int) le(d, 5, 4))) return reply(0x15, cmd, le(8, 2));
                receiptTotal += Math.round(le(d, 1, 4) * le(d, 9, 4) / 1000.0);
                return reply(0x06, cmd, none);
            case "O3":
                receiptTotal += ((d[0] & 0x80) != 0 ? -1 : 1) * le(d, 1, 5);
                return reply(0x06, cmd, none);
            case "O2": {
                if (receiptTotal < 0) return reply(0x15, cmd, le(8, 2));
                long sum = le(d, 1, 5);
                paid += sum;
                if ((d[0] & 0x0F) == 0) cash += returnReceipt ? -sum : sum;
                if (paid >= receiptTotal) {
                    receiptTotal = -1;
                    receipts++;
                    lastDocument.setTimeInMillis(clock.getTimeInMillis());
                }
                return reply(0x06, cmd, none);
            }
            case "01":
                return reply(0x06, cmd, le(d, 0, 4) == 5 ? le(password, 4) : new byte[4]);
            case "OC": {
                int type = d[0];
                if (type == 16 || type == 17) return reply(0x06, cmd, none);
                if (d.length != 5 || le(d, 1, 4) != password) return reply(0x15, cmd, le(8, 2));
                if (type == 1) {
                    if (receiptTotal >= 0) return reply(0x15, cmd, le(8, 2));
                    zCount++;
                    shift++;
                    cash = 0;
                }
                return reply(0x06, cmd, none);
            }
            case "O6": {
                long sum = le(d, 1, 5);
                boolean out = (d[0] & 0x80) != 0;
                if (out && sum > cash) return reply(0x15, cmd, le(8, 2));
                cash += out ? -sum : sum;
                return reply(0x06, cmd, none);
            }
            case "91": {
                Calendar c = clock;
                byte[] year = le(c.get(Calendar.YEAR), 2);
                return reply(0x06, cmd, new byte[]{(byte) c.get(Calendar.SECOND), (byte) c.get(Calendar.MINUTE),
                        (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.DAY_OF_MONTH),
                        (byte) (c.get(Calendar.MONTH) + 1), year[0], year[1]});
            }
            case "90":
                clock.set(Calendar.SECOND, d[0]);
                clock.set(Calendar.MINUTE, d[1]);
                clock.set(Calendar.HOUR_OF_DAY, d[2]);
                return reply(0x06, cmd, none);
            case "92":
                clock.set((int) le(d, 2, 2), d[1] - 1, d[0]);
                return reply(0x06, cmd, none);
            default:
                return reply(0x15, cmd, le(7, 2));
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
