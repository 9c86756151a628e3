// Stand-in for the BluPad pinpad device itself (the reader side): answers com.datecs.pinpad.Pinpad over
// a pair of streams (a socket, a Bluetooth socket's pipes) in the stand-in protocol of Link/Codes.
// It plays one card (set by the caller) through the EMV flow: start -> present card -> online request ->
// online result -> finish, encrypts with a 3DES data key and builds ISO 9564 format 0 PIN blocks.
// Configuration blobs raise the matching version by one; a firmware image's first line is its version.
package com.datecs.sim;

import com.datecs.tlv.BerTlv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simulates the reader side of a pinpad over one Link. run reads frames on a daemon thread until a
 * RESTART and passes each request to handle while holding the device's lock. handle records screen
 * text, printed text, loaded blobs and the host's online result in public fields for the code that
 * drives the device. A transaction needs EMV_INIT first. EMV_START then sends an online-request
 * event, or, with no card set, waits for one until its timeout or an EMV_CANCEL. EMV_ONLINE_RESULT
 * ends it with a finish event. txTags holds the current transaction's tags and is cleared by
 * EMV_DEINIT.
 */
public class BluPadDevice implements Codes, Runnable {
    /** The 3DES (2-key) data and PIN key that the host shares with this device. */
    public static final byte[] DATA_KEY = hex("0123456789ABCDEFFEDCBA9876543210");

    public static final int CONTACT = 1, CONTACTLESS = 2, MAGNETIC = 4;
    public static final int CVM_ONLINE_PIN = 1, CVM_NO_CVM = 4;

    /** The card the cardholder presents. */
    public static class Card {
        public String pan = "4111111111111111";
        public String expiry = "2812";
        public String serviceCode = "201";
        public int paymentInterface = CONTACT;
        public int cvm = CVM_NO_CVM;
        public String pin = "1234";
        /** The chip refuses the issuer's answer (reason 52) even when approved online. */
        public boolean declineAfterOnline;

        public String track2() {
            return pan + "=" + expiry + serviceCode + "1000000";
        }
    }

    public String serial = "BP50-0001";
    public String loaderVersion = "3.1.0";
    public String pkaaVersion = "1.0.0.0";
    public String firmwareName = "FW BLUPAD";
    public String firmwareVersion = "1.5.0";
    public String applicationVersion = "2.0.1";
    public int capacity = 80;
    public final int[] emvVersions = {1, 1, 1, 1, 1};
    public volatile Card card = new Card();

    // What the host did, for whoever runs the device.
    public final List<String> screen = new ArrayList<>();
    public final List<byte[]> loaded = new ArrayList<>();
    public final List<String> printed = new ArrayList<>();
    public volatile byte[] onlineResult;
    public volatile boolean restarted;

    private final Link link;
    private final InputStream in;
    private final OutputStream out;
    private boolean emvOn;
    private Map<Integer, byte[]> txTags;
    private boolean awaitingOnline;
    /** A transaction waits for a card to be presented. */
    public volatile boolean awaitingCard;
    private int ksnCounter;

    public BluPadDevice(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        link = new Link(in, out);
    }

    /** Runs the device on its own thread. */
    public BluPadDevice start() {
        Thread t = new Thread(this, "blupad-device");
        t.setDaemon(true);
        t.start();
        return this;
    }

    @Override
    public void run() {
        try {
            while (!restarted) {
                Link.Frame f = link.read();
                if (f.kind == Link.REQUEST) synchronized (this) { handle(f); }
            }
        } catch (IOException e) {
            // host closed the connection
        } finally {
            try { in.close(); } catch (IOException ignored) { }
            try { out.close(); } catch (IOException ignored) { }
        }
    }

    private void ok(byte[]... fields) throws IOException {
        link.send(Link.ANSWER, OK, fields);
    }

    private void fail(int code, String message) throws IOException {
        link.send(Link.ANSWER, code, Link.s(message));
    }

    private void event(int code, byte[]... fields) throws IOException {
        link.send(Link.EVENT, code, fields);
    }

    private void handle(Link.Frame f) throws IOException {
        switch (f.code) {
            case IDENT:
                ok(Link.s("BLUPAD-50"), Link.s(serial), Link.s("0A1B2C3D4E5F"), Link.s(firmwareName), Link.s(firmwareVersion),
                        Link.s("DIO PAY"), Link.s(applicationVersion), Link.s("LD BLUPAD"), Link.s(loaderVersion), Link.s(pkaaVersion));
                break;
            case HW_INFO:
                ok(Link.i(3500 + capacity * 7), Link.i(capacity), Link.i(capacity < 15 ? 1 : 0));
                break;
            case UI_DRAW:
                screen.add(f.s(0));
                ok();
                break;
            case PRN_TEXT:
                printed.add(f.s(0));
                ok();
                break;
            case SET_DATE: case ENABLE_EVENTS: case LED: case UI_KEYBOARD: case PRN_INIT: case EMV_SELECT_APP:
                ok();
                break;
            case BARCODE:
                fail(ERR_STATE, "No barcode");
                break;
            case EMV_INIT:
                emvOn = true;
                ok();
                break;
            case EMV_DEINIT:
                emvOn = false;
                txTags = null;
                awaitingOnline = false;
                ok();
                break;
            case EMV_INFO:
                ok(Link.i(emvVersions[0]), Link.i(emvVersions[1]), Link.i(emvVersions[2]), Link.i(emvVersions[3]), Link.i(emvVersions[4]));
                break;
            case LOAD_CONTACT_CONFIG: case LOAD_CONTACT_CAPK: case LOAD_CONTACTLESS_CONFIG: case LOAD_CONTACTLESS_CAPK:
                try {
                    BerTlv.createList(f.b(0));
                } catch (IllegalArgumentException e) {
                    fail(ERR_ARGUMENT, "Bad configuration");
                    break;
                }
                loaded.add(f.b(0));
                emvVersions[f.code == LOAD_CONTACT_CONFIG ? 1 : f.code == LOAD_CONTACT_CAPK ? 2 : f.code == LOAD_CONTACTLESS_CONFIG ? 3 : 4]++;
                ok();
                break;
            case UPDATE_FIRMWARE:
                String image = new String(f.b(0), StandardCharsets.US_ASCII);
                int nl = image.indexOf('\n');
                if (nl <= 0) { fail(ERR_ARGUMENT, "Bad image"); break; }
                loaded.add(f.b(0));
                if (image.startsWith("FW ")) firmwareVersion = image.substring(3, nl).trim();
                else applicationVersion = image.substring(0, nl).trim();
                ok();
                break;
            case RESTART:
                ok();
                restarted = true;
                break;
            case EMV_START:
                startTransaction(f.b(2), f.i(3));
                break;
            case EMV_TAGS_PLAIN:
                if (txTags == null) { fail(ERR_STATE, "No transaction"); break; }
                ok(tags(f.ints(0), true));
                break;
            case EMV_TAGS_ENCRYPTED:
                if (txTags == null) { fail(ERR_STATE, "No transaction"); break; }
                java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
                plain.write(Link.i(f.i(4)));
                plain.write(tags(f.ints(0), false));
                ok(crypt(Cipher.ENCRYPT_MODE, new byte[8], plain.toByteArray()));
                break;
            // Each call only raises a counter and writes it into the last three bytes of a fresh
            // KSN. Under DUKPT (ANSI X9.24), each KSN selects its own derived key. Here crypt goes
            // on encrypting tags and PIN blocks with the one fixed DATA_KEY, whatever KSN was
            // handed out.
            case DUKPT_KEY:
                ksnCounter++;
                byte[] ksn = new byte[10];
                byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
                ksn[0] = ksn[1] = (byte) 0xFF;
                System.arraycopy(sn, Math.max(0, sn.length - 5), ksn, 2, Math.min(5, sn.length));
                ksn[7] = (byte) (ksnCounter >> 16);
                ksn[8] = (byte) (ksnCounter >> 8);
                ksn[9] = (byte) ksnCounter;
                ok(ksn);
                break;
            // The PIN is taken from the simulated card's pin field, with no keypad entry and no
            // EV_PIN event. f.i(0) and f.i(1) serve only as the minimum and maximum its length is
            // checked against.
            case PIN_ONLINE:
                Card c = card;
                if (txTags == null) { fail(ERR_STATE, "No transaction"); break; }
                if (c.pin.length() < f.i(0) || c.pin.length() > f.i(1)) { fail(ERR_ARGUMENT, "PIN length"); break; }
                ok(crypt(Cipher.ENCRYPT_MODE, new byte[8], pinBlock(c.pin, c.pan)));
                break;
            case CRYPT_3DES:
                ok(crypt(f.i(0) != 0 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, f.b(2), f.b(3)));
                break;
            case EMV_ONLINE_RESULT:
                onlineResult(f.b(0));
                break;
            case EMV_CANCEL:
                if (!awaitingOnline && !awaitingCard) { fail(ERR_STATE, "No transaction"); break; }
                awaitingCard = false;
                ok();
                finish(0xFFFF, 0x0200);
                break;
            default:
                fail(ERR_UNKNOWN, "Unknown command " + f.code);
        }
    }

    private void startTransaction(byte[] params, int timeoutSeconds) throws IOException {
        if (!emvOn) {
            fail(ERR_STATE, "EMV kernel not initialised");
            return;
        }
        Card c = card;
        ok();
        event(EV_UI, Link.i(33), Link.i(0), Link.i(0));
        if (c == null) {
            // no card is presented: the device waits for one until the timeout, or a cancel
            awaitingCard = true;
            Thread timer = new Thread(() -> {
                try {
                    Thread.sleep(timeoutSeconds * 1000L);
                    synchronized (this) {
                        if (awaitingCard) {
                            awaitingCard = false;
                            finish(0xFFFF, 0x0100);
                        }
                    }
                } catch (InterruptedException | IOException e) {
                    // the host went away
                }
            }, "blupad-card-wait");
            timer.setDaemon(true);
            timer.start();
            return;
        }
        txTags = new LinkedHashMap<>();
        for (BerTlv t : BerTlv.createList(params)) txTags.put(t.getTag().toIntValue(), t.getValue());
        txTags.put(0x5A, hex(c.pan));
        txTags.put(0x57, hex(c.track2().replace('=', 'D') + (c.track2().length() % 2 == 1 ? "F" : "")));
        txTags.put(0x9F36, new byte[]{0, (byte) (ksnCounter + 1)});
        awaitingOnline = true;
        event(EV_UI, Link.i(27), Link.i(0), Link.i(0));
        List<BerTlv> request = new ArrayList<>();
        request.add(new BerTlv(0xC2, new byte[]{(byte) c.cvm}));
        request.add(new BerTlv(0xC3, new byte[]{(byte) c.paymentInterface}));
        for (Map.Entry<Integer, byte[]> t : txTags.entrySet()) request.add(new BerTlv(t.getKey(), t.getValue()));
        request.addAll(BerTlv.createList(tags(new int[]{0xD4}, true)));
        event(EV_ONLINE, BerTlv.listToByteArray(request));
    }

    private void onlineResult(byte[] tlv) throws IOException {
        if (!awaitingOnline) {
            fail(ERR_STATE, "No online request");
            return;
        }
        onlineResult = tlv;
        awaitingOnline = false;
        ok();
        BerTlv result = BerTlv.find(tlv, 0xC2);
        BerTlv hostTags = BerTlv.find(tlv, 0xE6);
        BerTlv arc = hostTags == null ? null : BerTlv.find(hostTags.getValue(), 0x8A);
        boolean approved = result != null && result.getValueInt() == 1 && (arc == null || "3030".equals(arc.getValueHexString()));
        if (approved && !card.declineAfterOnline) {
            event(EV_UI, Link.i(3), Link.i(0), Link.i(0));
            finish(0x0800, -1);
        } else {
            event(EV_UI, Link.i(7), Link.i(0), Link.i(0));
            finish(0x0400, approved ? 52 : 5);
        }
    }

    private void finish(int result, int reason) throws IOException {
        List<BerTlv> l = new ArrayList<>();
        l.add(new BerTlv(0xC1, new byte[]{(byte) (result >> 8), (byte) result}));
        Card c = card;
        if (c != null) l.add(new BerTlv(0xC3, new byte[]{(byte) c.paymentInterface}));
        if (reason >= 0) l.add(new BerTlv(0xC4, new byte[]{(byte) (reason >> 8), (byte) reason}));
        awaitingOnline = false;
        event(EV_FINISH, BerTlv.listToByteArray(l));
    }

    /** The requested tags the transaction knows; D4 is the masked track 2 as ASCII (";PAN=YYMMSSS…?"). */
    private byte[] tags(int[] wanted, boolean plain) {
        List<BerTlv> l = new ArrayList<>();
        for (int tag : wanted) {
            if (tag == 0xD4 && plain) {
                String pan = card.pan;
                String masked = pan.substring(0, 6) + "******".substring(0, Math.max(0, pan.length() - 10)) + pan.substring(pan.length() - 4);
                l.add(new BerTlv(0xD4, (";" + masked + card.track2().substring(pan.length()) + "?").getBytes(StandardCharsets.US_ASCII)));
            } else if (!plain && txTags.containsKey(tag)) {
                l.add(new BerTlv(tag, txTags.get(tag)));
            }
        }
        return BerTlv.listToByteArray(l);
    }

    /** ISO 9564 format 0. */
    public static byte[] pinBlock(String pin, String pan) {
        byte[] p = hex(("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        String digits = pan.substring(0, pan.length() - 1);
        byte[] a = hex(("0000" + digits.substring(Math.max(0, digits.length() - 12))).substring(0, 16));
        for (int k = 0; k < 8; k++) p[k] ^= a[k];
        return p;
    }

    /** 3DES CBC with DATA_KEY, data zero-padded to whole blocks. */
    public static byte[] crypt(int mode, byte[] iv, byte[] data) {
        try {
            byte[] padded = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, padded, 0, data.length);
            byte[] key = new byte[24];
            System.arraycopy(DATA_KEY, 0, key, 0, 16);
            System.arraycopy(DATA_KEY, 0, key, 16, 8);
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv == null || iv.length != 8 ? new byte[8] : iv));
            return c.doFinal(padded);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hex(String h) {
        byte[] r = new byte[h.length() / 2];
        for (int k = 0; k < r.length; k++) r[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
        return r;
    }
}
