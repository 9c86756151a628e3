// Stand-in for the card operations of the AppWS back end (login, getUserDetails, getBins,
// getDeviceAuth, getConfigFileVersions, getDeviceConfig, performCardPurchase, confirmCardPurchase,
// requestReceipt), which can't be had: users, BIN table, EMV config files, cardholder accounts,
// transactions and receipts kept in memory and served through SoapServer.
// Every answer is <response>{inner}</response><responseCode>-1</responseCode>; the inner
// responseCode is "-1" on success, "0209" for an unknown session, "0201" for bad credentials.
// A purchase reads the PAN and account type from the plain data block (block 03: count, then
// tag(2, zero-padded) len(2) value), checks the ISO 9564-0 PIN block sent encrypted under the
// reader's data key (com.datecs.sim.BluPadDevice), the BIN and the account balance, and answers
// authResponseCode "00" (approved), "14" (unknown card), "51" (insufficient funds) or "55" (wrong
// PIN), with 8A in an update data block (trxData, base64).
package soapserver;

import com.datecs.sim.BluPadDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CardService {
    public static class User {
        public String email, password, mobileNumber = "0820000000", name = "Test", surname = "Merchant";
        public long userId, merchantId;
    }

    public static class Account {
        public String pan, pin;
        public long balance;
    }

    public static class Tran {
        public long tranId, amount, originalTranId;
        public String type, pan, authNr, authResponseCode, status, userRef;
        public boolean confirmed;
    }

    public String apiId = "sdk";
    public String apiPassword = "secret";
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new LinkedHashMap<>();
    /** bin → card type (e.g. "411111" → "VISA_DEBIT"), card type → account types. */
    public final Map<String, String> bins = new LinkedHashMap<>();
    public final Map<String, List<String>> cardTypeAccounts = new LinkedHashMap<>();
    public String binsModified = "2026-01-01T00:00:00";
    /** type → {version, base64 XML}. */
    public final Map<String, Object[]> configFiles = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Long, Tran> trans = new LinkedHashMap<>();
    public final List<String> devices = new ArrayList<>();
    private long nextTranId = 1000;

    public User addUser(String email, String password, long userId, long merchantId) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.userId = userId;
        u.merchantId = merchantId;
        users.put(email, u);
        return u;
    }

    public Account addAccount(String pan, String pin, long balance) {
        Account a = new Account();
        a.pan = pan;
        a.pin = pin;
        a.balance = balance;
        accounts.put(pan, a);
        return a;
    }

    /** A config file whose XML root holds one element per tag, e.g. {"9F1A", "0710"}. */
    public void addConfig(String type, int version, String[]... tags) {
        StringBuilder xml = new StringBuilder("<config>");
        for (String[] t : tags) {
            xml.append("<tag id=\"").append(t[0]).append("\">").append(t[1]).append("</tag>");
        }
        xml.append("</config>");
        configFiles.put(type, new Object[]{version, Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8))});
    }

    public SoapServer register(SoapServer server) {
        return server
                .on("login", (r, p) -> answer(r, false, this::login))
                .on("getUserDetails", (r, p) -> answer(r, true, this::userDetails))
                .on("getBins", (r, p) -> answer(r, true, this::getBins))
                .on("getDeviceAuth", (r, p) -> answer(r, true, this::deviceAuth))
                .on("getConfigFileVersions", (r, p) -> answer(r, true, this::configVersions))
                .on("getDeviceConfig", (r, p) -> answer(r, true, this::deviceConfig))
                .on("performCardPurchase", (r, p) -> answer(r, true, this::purchase))
                .on("confirmCardPurchase", (r, p) -> answer(r, true, this::confirm))
                .on("requestReceipt", (r, p) -> answer(r, true, this::receipt));
    }

    private interface Op {
        SoapObject run(SoapObject request, User user) throws Exception;
    }

    private synchronized SoapObject answer(SoapObject request, boolean needsSession, Op op) throws org.ksoap2.SoapFault {
        SoapObject inner;
        try {
            User user = null;
            if (!apiId.equals(SoapServer.text(request, "request/apiCredentials/apiId"))
                    || !sha1(apiPassword).equalsIgnoreCase(SoapServer.text(request, "request/apiCredentials/sha1Password"))) {
                inner = code("0203", "Invalid API credentials");
            } else if (needsSession && (user = sessions.get(SoapServer.text(request, "request/request/userSessionDetails/sessionKey"))) == null) {
                inner = code("0209", "Session timed out");
            } else {
                inner = op.run((SoapObject) SoapServer.get(request, "request/request"), user);
            }
        } catch (Exception e) {
            throw new org.ksoap2.SoapFault("soap:Server", String.valueOf(e), null, null);
        }
        return SoapServer.obj("response", inner, "responseCode", "-1", "responseDesc", "Success");
    }

    private static SoapObject code(String code, String desc) {
        return SoapServer.obj("responseCode", code, "responseDesc", desc);
    }

    private static SoapObject ok(SoapObject o) {
        return o.addProperty("responseCode", "-1").addProperty("responseDesc", "Success");
    }

    private SoapObject login(SoapObject req, User none) {
        User u = users.get(SoapServer.text(req, "email"));
        if (u == null || !u.password.equals(SoapServer.text(req, "password"))) {
            return code("0201", "Invalid username or password");
        }
        String key = UUID.randomUUID().toString();
        sessions.put(key, u);
        return ok(SoapServer.obj("userSessionDetails", SoapServer.obj("sessionKey", key, "userId", String.valueOf(u.userId)), "userRole", "1",
                "merchant", SoapServer.obj("id", String.valueOf(u.merchantId))));
    }

    private SoapObject userDetails(SoapObject req, User u) {
        return ok(SoapServer.obj("userDetails", SoapServer.obj("email", u.email, "merchant", SoapServer.obj("id", String.valueOf(u.merchantId)),
                "mobileNumber", u.mobileNumber, "name", u.name, "surname", u.surname)));
    }

    private SoapObject getBins(SoapObject req, User u) {
        SoapObject res = new SoapObject("", "");
        if (!binsModified.equals(SoapServer.text(req, "lastModifiedDate"))) {
            for (Map.Entry<String, String> b : bins.entrySet()) {
                res.addProperty("bins", SoapServer.obj("bin", b.getKey(), "cardType", b.getValue(), "panLength", "0"));
            }
            for (Map.Entry<String, List<String>> c : cardTypeAccounts.entrySet()) {
                for (String account : c.getValue()) {
                    res.addProperty("cardTypeAccounts", SoapServer.obj("accountType", account, "cardType", c.getKey(),
                            "cashbackAllowed", "false", "inquiryAllowed", "false", "refundAllowed", "true"));
                }
            }
        }
        return ok(res.addProperty("lastModifiedDate", binsModified));
    }

    private SoapObject deviceAuth(SoapObject req, User u) {
        if (!"BluPad50".equals(SoapServer.text(req, "deviceType")) || SoapServer.text(req, "deviceId") == null) {
            return code("0301", "Unknown device");
        }
        devices.add(SoapServer.text(req, "deviceId"));
        return ok(new SoapObject("", ""));
    }

    private SoapObject configVersions(SoapObject req, User u) {
        SoapObject res = new SoapObject("", "");
        for (Map.Entry<String, Object[]> c : configFiles.entrySet()) {
            res.addProperty("configVersions", SoapServer.obj("type", c.getKey(), "version", String.valueOf(c.getValue()[0])));
        }
        return ok(res);
    }

    private SoapObject deviceConfig(SoapObject req, User u) throws Exception {
        SoapObject res = new SoapObject("", "");
        for (int i = 0; i < req.getPropertyCount(); i++) {
            Object v = req.getProperty(i);
            Object[] file = v instanceof SoapPrimitive ? configFiles.get(v.toString()) : null;
            if (file != null) {
                res.addProperty("files", SoapServer.obj("check", sha1((String) file[1]), "data", file[1],
                        "type", v.toString(), "version", String.valueOf(file[0])));
            }
        }
        if (res.getPropertyCount() == 0) {
            res.addProperty("files", "");
        }
        return ok(res);
    }

    private SoapObject purchase(SoapObject req, User u) throws Exception {
        Map<String, String> plain = unpackBlock(hex(SoapServer.text(req, "plainTrxData")));
        String pan = plain.getOrDefault("5A", "").replace("F", "");
        long amount = Long.parseLong(SoapServer.text(req, "amount"));
        String original = SoapServer.text(req, "originalTranId");
        Tran t = new Tran();
        t.tranId = nextTranId++;
        t.type = original == null ? "CDP" : "CDR";
        t.pan = pan;
        t.amount = amount;
        t.userRef = SoapServer.text(req, "userRef");
        Account a = accounts.get(pan);
        String pinData = SoapServer.text(req, "encryptedTrxDataAdd");
        if (a == null || !bins.containsKey(pan.substring(0, Math.min(6, pan.length())))) {
            t.authResponseCode = "14";
        } else if (original == null && pinData != null && !pinData.isEmpty() && (pinData.length() < 16
                || !java.util.Arrays.equals(BluPadDevice.crypt(Cipher.DECRYPT_MODE, new byte[8], hex(pinData.substring(0, 16))), BluPadDevice.pinBlock(a.pin, pan)))) {
            t.authResponseCode = "55";
        } else if (original != null) {
            Tran o = trans.get(Long.parseLong(original));
            t.originalTranId = Long.parseLong(original);
            t.authResponseCode = o != null && o.pan.equals(pan) && "00".equals(o.authResponseCode) && amount <= o.amount ? "00" : "12";
        } else {
            t.authResponseCode = amount <= a.balance ? "00" : "51";
        }
        boolean approved = "00".equals(t.authResponseCode);
        if (approved) {
            a.balance += "CDR".equals(t.type) ? amount : -amount;
            t.authNr = String.format("%06d", t.tranId % 1000000);
        }
        t.status = approved ? "APPROVED" : "DECLINED";
        trans.put(t.tranId, t);
        byte[] code = t.authResponseCode.getBytes(StandardCharsets.US_ASCII);
        return ok(SoapServer.obj("authNr", t.authNr, "authResponseCode", t.authResponseCode, "authResponseDesc", approved ? "Approved" : "Declined",
                "tranId", String.valueOf(t.tranId), "tranStatus", t.status, "tranType", t.type,
                "trxData", Base64.getEncoder().encodeToString(updateBlock("8A", code))));
    }

    private SoapObject confirm(SoapObject req, User u) {
        Tran t = trans.get(Long.parseLong(SoapServer.text(req, "originalTranId")));
        if (t == null) {
            return code("0401", "Unknown transaction");
        }
        t.confirmed = true;
        return ok(SoapServer.obj("authResponseCode", t.authResponseCode, "tranId", String.valueOf(t.tranId), "tranType", t.type));
    }

    private SoapObject receipt(SoapObject req, User u) {
        Tran t = trans.get(Long.parseLong(SoapServer.text(req, "tranId")));
        if (t == null) {
            return code("0401", "Unknown transaction");
        }
        String body = ("CDR".equals(t.type) ? "REFUND" : "PURCHASE") + "\nAMOUNT " + String.format("%d.%02d", t.amount / 100, t.amount % 100)
                + "\nCARD ****" + t.pan.substring(Math.max(0, t.pan.length() - 4)) + "\n" + t.status
                + (t.authNr == null ? "" : "\nAUTH " + t.authNr) + "\nTRAN " + t.tranId;
        return ok(SoapServer.obj("customerReceiptBody", "CUSTOMER COPY\n" + body, "merchantReceiptBody", "MERCHANT COPY\n" + body, "type", t.type));
    }

    /** Tag → hex value of an update data block (block ID 03). */
    static Map<String, String> unpackBlock(byte[] b) {
        Map<String, String> tags = new LinkedHashMap<>();
        int count = b[1] & 0xFF, pos = 2;
        for (int i = 0; i < count; i++) {
            String tag = (b[pos] == 0 ? "" : String.format("%02X", b[pos])) + String.format("%02X", b[pos + 1]);
            int len = (b[pos + 2] & 0xFF) << 8 | b[pos + 3] & 0xFF;
            StringBuilder v = new StringBuilder();
            for (int k = 0; k < len; k++) {
                v.append(String.format("%02X", b[pos + 4 + k]));
            }
            tags.put(tag, v.toString());
            pos += 4 + len;
        }
        return tags;
    }

    static byte[] updateBlock(String tag, byte[] value) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] t = hex(tag.length() == 2 ? "00" + tag : tag);
        o.write(3);
        o.write(1);
        o.write(t, 0, 2);
        o.write(value.length >> 8);
        o.write(value.length);
        o.write(value, 0, value.length);
        return o.toByteArray();
    }

    static byte[] hex(String h) {
        byte[] r = new byte[h.length() / 2];
        for (int k = 0; k < r.length; k++) {
            r[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
        }
        return r;
    }

    static String sha1(String s) throws Exception {
        StringBuilder h = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            h.append(String.format("%02x", b));
        }
        return h.toString();
    }
}
