// Stand-in for the POS card terminal that ru.galtatra.connector.lib.PosExchange talks to over TCP.
// It listens on 127.0.0.1 and speaks the connector's frame: 0x02, payload length (2 bytes, little
// endian), payload, CRC-16 (poly 0x8005, init 0, high byte first) over all before it; the terminal
// answers 0x06 to a good frame and 0x15 to a bad one. Payloads are parameters: tag (1 byte), length
// (2 bytes, little endian), bytes. To a request it answers with a progress message (operation "21"),
// and then with the request's own parameters, card data left out and the PAN masked, split into
// 0x01 multi-part frames when longer than 64 bytes. A request carrying command mode 16, 17 or 18
// first makes the terminal ask for that command (operation "63") and wait for its reply. It takes
// each frame it sent as received after the connector's ACKs, as many as the connector sends per frame
// (its ACK_COUNT setting). serve(in, out, acks) speaks the same over a given pair of streams (a
// Bluetooth socket's).
package posterminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PosTerminalStandIn implements AutoCloseable {
    static final int OPER_ID = 1, NOT_USED = 2, CMD_MODE2 = 3, PAN = 4, EXP_DATE = 5, CVV2 = 6,
            TRACK1 = 7, TRACK2 = 8, TRACK3 = 9, PIN = 11, CHUNK = 64;
    private static final List<Integer> CARD_DATA = Arrays.asList(EXP_DATE, CVV2, TRACK1, TRACK2, TRACK3, PIN);
    private final ServerSocket server;

    public PosTerminalStandIn(int port, int acks) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s.getInputStream(), s.getOutputStream(), acks);
                } catch (IOException ignored) { }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public int getPort() { return server.getLocalPort(); }

    @Override
    public void close() throws IOException { server.close(); }

    public static void serve(InputStream in, OutputStream out, int acks) throws IOException {
        Map<Integer, byte[]> request;
        while ((request = receive(in, out)) != null) {
            String mode = text(request.get(CMD_MODE2));
            if (mode.equals("16") || mode.equals("17") || mode.equals("18")) {
                Map<Integer, byte[]> ask = new TreeMap<>();
                ask.put(OPER_ID, "63".getBytes());
                ask.put(CMD_MODE2, mode.getBytes());
                if (!send(out, in, acks, 2, params(ask))) return;
                Map<Integer, byte[]> reply = receive(in, out);
                if (reply == null || !text(reply.get(OPER_ID)).equals("63") || !text(reply.get(CMD_MODE2)).equals(mode)) return;
            }
            Map<Integer, byte[]> progress = new TreeMap<>();
            progress.put(OPER_ID, "21".getBytes());
            if (!send(out, in, acks, 2, params(progress))) return;
            Map<Integer, byte[]> answer = new TreeMap<>(request);
            answer.keySet().removeAll(CARD_DATA);
            answer.remove(CMD_MODE2);
            String pan = text(answer.get(PAN));
            if (pan.length() > 10) answer.put(PAN, (pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4)).getBytes());
            byte[] data = params(answer);
            if (data.length <= CHUNK) { if (!send(out, in, acks, 2, data)) return; continue; }
            for (int off = 0; off < data.length; off += CHUNK) {
                Map<Integer, byte[]> header = new TreeMap<>();
                header.put(NOT_USED, (off + CHUNK < data.length ? "1" : "0").getBytes());
                byte[] head = params(header);
                byte[] chunk = Arrays.copyOfRange(data, off, Math.min(data.length, off + CHUNK));
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                payload.write(head.length & 0xFF);
                payload.write(head.length >> 8);
                payload.write(head);
                payload.write(chunk);
                if (!send(out, in, acks, 1, payload.toByteArray())) return;
            }
        }
    }

    /** Reads frames until one has a good CRC (NAK to each bad one), ACKs it and returns its parameters; null at end of stream. */
    private static Map<Integer, byte[]> receive(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b;
            do { b = in.read(); } while (b != -1 && b != 2);
            if (b == -1) return null;
            byte[] head = in.readNBytes(2);
            if (head.length < 2) return null;
            int len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
            byte[] rest = in.readNBytes(len + 2);
            if (rest.length < len + 2) return null;
            byte[] frame = new byte[len + 5];
            frame[0] = 2;
            System.arraycopy(head, 0, frame, 1, 2);
            System.arraycopy(rest, 0, frame, 3, len + 2);
            int crc = crc16(frame, len + 3);
            if (crc != ((frame[len + 3] & 0xFF) << 8 | (frame[len + 4] & 0xFF))) { out.write(0x15); continue; }
            out.write(0x06);
            Map<Integer, byte[]> params = new TreeMap<>();
            for (int off = 3; off + 3 <= len + 3; ) {
                int size = (frame[off + 1] & 0xFF) | (frame[off + 2] & 0xFF) << 8;
                params.put(frame[off] & 0xFF, Arrays.copyOfRange(frame, off + 3, off + 3 + size));
                off += 3 + size;
            }
            return params;
        }
    }

    /** Sends one frame starting with the given byte and waits for as many ACKs as the connector sends per frame (acks). */
    private static boolean send(OutputStream out, InputStream in, int acks, int start, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) start;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int crc = crc16(frame, payload.length + 3);
        frame[payload.length + 3] = (byte) (crc >> 8);
        frame[payload.length + 4] = (byte) crc;
        out.write(frame);
        for (int n = 0; n < acks; n++) {
            int b;
            do { b = in.read(); } while (b != -1 && b != 0x06 && b != 0x15);
            if (b != 0x06) return false;
        }
        return true;
    }

    static int crc16(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x8005) & 0xFFFF : crc << 1 & 0xFFFF;
        }
        return crc;
    }

    static byte[] params(Map<Integer, byte[]> params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> p : params.entrySet()) {
            out.write(p.getKey());
            out.write(p.getValue().length & 0xFF);
            out.write(p.getValue().length >> 8);
            out.writeBytes(p.getValue());
        }
        return out.toByteArray();
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.ISO_8859_1);
    }

    /** Runs the stand-in on 127.0.0.1, port from the first argument (default 2000) and ACKs per frame from the second (default 1), until killed. */
    public static void main(String[] args) throws Exception {
        PosTerminalStandIn standIn = new PosTerminalStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2000, args.length > 1 ? Integer.parseInt(args[1]) : 1);
        System.out.println("POS terminal stand-in listening on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }
}
