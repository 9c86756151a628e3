// Stand-in for the mPOS processing service (the REST host of ua.tallerex.dio.minipos, at a fixed
// https address in the library; the setting PreferenceProvider service_url points the library here).
// Runs on 127.0.0.1 and answers bind, versions, transaction and reverse from what each request holds:
// it checks the session cookie, decrypts the pinpad's EMV data and PIN block with the key it shares
// with com.datecs.sim.BluPadDevice, and declines wrong PINs (55) and amounts over the card limit (51).
package example.posservice;

import com.datecs.sim.BluPadDevice;
import com.datecs.tlv.BerTlv;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import fi.iki.elonen.NanoHTTPD;

public class MposServer extends NanoHTTPD {
    public final Set<String> sessions = new HashSet<>();
    public final Set<String> terminals = new HashSet<>();
    /** Latest version of each pinpad component (key as in the versions request) and its file. */
    public final Map<String, String> latest = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** PIN of each card number. */
    public final Map<String, String> pins = new HashMap<>();
    public long limitMinor = 1_000_000;
    /** Amount in minor units of each approved transaction id (negative once reversed). */
    public final Map<String, Long> approved = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private int counter;

    public MposServer() throws IOException {
        // Port 0 lets the OS pick a free port at each start, unlike the fixed address of the real
        // service, so the base URL is known only from getUrl after construction.
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    private Response json(Response.Status status, Map<String, Object> body) {
        return newFixedLengthResponse(status, "application/json", gson.toJson(body));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/files/")) {
            byte[] f = files.get(uri.substring(7));
            return f == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                    : newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(f), f.length);
        }
        if (!sessions.contains(session.getHeaders().get("cookie"))) {
            return json(Response.Status.UNAUTHORIZED, map("success", false, "user_message", "Unauthorized"));
        }
        Map<String, String> p;
        try {
            if (session.getMethod() == Method.POST) session.parseBody(new HashMap<>());
            p = session.getParms();
        } catch (IOException | ResponseException e) {
            return json(Response.Status.BAD_REQUEST, map("success", false, "user_message", e.getMessage()));
        }
        String sn = p.get("sn");
        switch (uri) {
            case "/bind":
                return json(Response.Status.OK, map("success", terminals.contains(sn)));
            case "/versions":
                if (!terminals.contains(sn)) return json(Response.Status.OK, map("success", false));
                List<Map<String, Object>> versions = new java.util.ArrayList<>();
                for (Map.Entry<String, String> e : latest.entrySet()) {
                    if (!e.getValue().equals(p.get(e.getKey()))) {
                        versions.add(map("key", e.getKey(), "version", e.getValue(), "href", getUrl() + "files/" + e.getKey()));
                    }
                }
                return json(Response.Status.OK, map("success", true, "versions", versions));
            case "/transaction":
                return json(Response.Status.OK, transaction(p));
            case "/reverse":
                Long amount = approved.get(String.valueOf(p.get("id")));
                if (!terminals.contains(sn) || amount == null || amount < 0) {
                    return json(Response.Status.OK, map("success", false, "result", "ERROR", "user_message", "Transaction not found"));
                }
                approved.put(p.get("id"), -amount);
                return json(Response.Status.OK, map("success", true, "result", "OK", "id", p.get("id"), "response_code", "0", "user_message", "Reversed"));
            default:
                return json(Response.Status.NOT_FOUND, map("success", false, "user_message", "No such method"));
        }
    }

    private Map<String, Object> transaction(Map<String, String> p) {
        if (!terminals.contains(p.get("sn"))) return map("success", false, "user_message", "Terminal is not bound");
        byte[] emv;
        byte[] amountTlv;
        try {
            emv = tags(p.get("emv_data"));
            amountTlv = tags(p.get("amount_encrypted"));
        } catch (RuntimeException e) {
            return map("success", false, "user_message", "Bad EMV data");
        }
        BerTlv pan = BerTlv.find(emv, 0x5A);
        BerTlv amount = BerTlv.find(emv, 0x9F02);
        BerTlv amountCheck = BerTlv.find(amountTlv, 0x9F02);
        if (pan == null || amount == null || amountCheck == null || !amount.getValueHexString().equals(amountCheck.getValueHexString())) {
            return map("success", false, "user_message", "Bad EMV data");
        }
        String card = pan.getValueHexString().replace("F", "");
        long minor = Long.parseLong(amount.getValueHexString());
        String masked = card.substring(0, 6) + "******" + card.substring(card.length() - 4);
        String code = "0", message = "Approved", result = "OK";
        String pinblock = p.get("pinblock");
        if (pinblock != null && !pinblock.isEmpty() && !pinMatches(pinblock, card)) {
            code = "55"; message = "Incorrect PIN"; result = "DECLINED";
        } else if (minor > limitMinor) {
            code = "51"; message = "Insufficient funds"; result = "DECLINED";
        }
        counter++;
        String id = "T" + counter;
        if (code.equals("0")) approved.put(id, minor);
        String date = new SimpleDateFormat("yyyyMMdd HH:mm:ss Z", Locale.US).format(new Date());
        return map("success", true, "result", result, "id", id, "masked_pan", masked,
                "rnn", String.format(Locale.US, "%012d", 100000 + counter), "approval_code", code.equals("0") ? String.format(Locale.US, "A%05d", counter) : "",
                "response_code", code, "user_message", message,
                "receipt", "<html><body>" + masked + " " + minor / 100 + "." + String.format(Locale.US, "%02d", minor % 100) + " " + message + "</body></html>",
                "receipt_id", "R" + counter, "date", date, "merchant", "Test merchant");
    }

    private boolean pinMatches(String pinblock, String card) {
        String pin = pins.get(card);
        return pin != null && java.util.Arrays.equals(decrypt(pinblock), BluPadDevice.pinBlock(pin, card));
    }

    private static byte[] decrypt(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return BluPadDevice.crypt(Cipher.DECRYPT_MODE, new byte[8], data);
    }

    /** Encrypted tags: packet id (4 bytes), then the TLVs, zero-padded. */
    private static byte[] tags(String hex) {
        byte[] plain = decrypt(hex);
        return java.util.Arrays.copyOfRange(plain, 4, plain.length);
    }
}
