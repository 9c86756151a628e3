// Stand-in for the Datecs SDK's com.datecs.pinpad.Pinpad (vendor SDK, not served): the client of a
// BluPad pinpad over a pair of streams. It speaks a plain protocol of our own (com.datecs.sim.Link);
// com.datecs.sim.BluPadDevice is the device side that answers it. Events (EMV callbacks, barcode) are
// delivered on a separate thread so that listeners may call the pinpad again.
package com.datecs.pinpad;

import com.datecs.barcode.Barcode;
import com.datecs.sim.Codes;
import com.datecs.sim.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Pinpad implements Codes {
    private static final long ANSWER_TIMEOUT_SECONDS = 60;
    private static boolean debug;

    private final Link link;
    private final LinkedBlockingQueue<Link.Frame> answers = new LinkedBlockingQueue<>();
    private final Link.Frame closed = new Link.Frame();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pinpad-events");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean active = true;
    private volatile PinpadListener pinpadListener;
    private volatile BarcodeListener barcodeListener;
    private volatile Emv2Listener emv2Listener;

    public interface PinpadListener {
        void onPinpadRelease();
    }

    public interface BarcodeListener {
        void onBarcodeRead();
    }

    public interface Emv2Listener {
        void onUpdateUserInterface(int event, int arg1, int arg2);

        void onTransactionFinish(byte[] data);

        void onApplicationSelection(byte[] data);

        void onDCCRequest(byte[] data);

        void onOnlineAuthorisationRequest(byte[] data);

        default void onPinRequest(byte[] data) {
        }
    }

    public Pinpad(InputStream in, OutputStream out) {
        link = new Link(in, out);
        Thread reader = new Thread(this::readLoop, "pinpad-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    private void readLoop() {
        try {
            while (true) {
                Link.Frame f = link.read();
                if (f.kind == Link.ANSWER) {
                    answers.add(f);
                } else if (f.kind == Link.EVENT) {
                    events.execute(() -> dispatch(f));
                }
            }
        } catch (IOException e) {
            active = false;
            answers.add(closed);
            events.execute(() -> {
                PinpadListener l = pinpadListener;
                if (l != null) l.onPinpadRelease();
            });
            events.shutdown();
        }
    }

    private void dispatch(Link.Frame f) {
        if (debug) System.out.println("Pinpad event " + f.code);
        if (f.code == EV_BARCODE) {
            BarcodeListener b = barcodeListener;
            if (b != null) b.onBarcodeRead();
            return;
        }
        Emv2Listener l = emv2Listener;
        if (l == null) return;
        switch (f.code) {
            case EV_UI: l.onUpdateUserInterface(f.i(0), f.i(1), f.i(2)); break;
            case EV_FINISH: l.onTransactionFinish(f.b(0)); break;
            case EV_APP_SELECTION: l.onApplicationSelection(f.b(0)); break;
            case EV_DCC: l.onDCCRequest(f.b(0)); break;
            case EV_ONLINE: l.onOnlineAuthorisationRequest(f.b(0)); break;
            case EV_PIN: l.onPinRequest(f.b(0)); break;
        }
    }

    private synchronized Link.Frame call(int command, byte[]... args) throws IOException {
        if (!active) throw new IOException("Connection closed");
        if (debug) System.out.println("Pinpad command " + command);
        link.send(Link.REQUEST, command, args);
        Link.Frame a;
        try {
            a = answers.poll(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException("Interrupted");
        }
        if (a == null) throw new IOException("Timeout");
        if (a == closed) {
            answers.add(closed);
            throw new IOException("Connection closed");
        }
        if (a.code != OK) throw new PinpadException(a.code, a.fields.length > 0 ? a.s(0) : "Pinpad error");
        return a;
    }

    private static byte[] bool(boolean b) {
        return Link.i(b ? 1 : 0);
    }

    public boolean isActive() {
        return active;
    }

    public void setPinpadListener(PinpadListener l) { pinpadListener = l; }
    public void setBarcodeListener(BarcodeListener l) { barcodeListener = l; }
    public void setEmv2Listener(Emv2Listener l) { emv2Listener = l; }

    public DeviceInfo getIdentification() throws IOException {
        Link.Frame a = call(IDENT);
        String[] f = new String[a.fields.length];
        for (int k = 0; k < f.length; k++) f[k] = a.s(k);
        return new DeviceInfo(f);
    }

    public HardwareInfo sysGetHardwareInfo() throws IOException {
        Link.Frame a = call(HW_INFO);
        return new HardwareInfo(a.i(0), a.i(1), a.i(2) != 0);
    }

    public void sysSetDate(Calendar c) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(c.getTimeZone());
        call(SET_DATE, Link.s(f.format(c.getTime())));
    }

    public void sysEnableEvents(int mask) throws IOException { call(ENABLE_EVENTS, Link.i(mask)); }
    public void sysLEDControl(int led, byte[] rgb) throws IOException { call(LED, Link.i(led), rgb); }
    public void sysUpdateFirmware(byte[] image) throws IOException { call(UPDATE_FIRMWARE, image); }
    public void sysRestart() throws IOException { call(RESTART); }

    public Barcode barGetBarcodeData() throws IOException {
        Link.Frame a = call(BARCODE);
        return new Barcode(a.s(0), a.s(1));
    }

    public void emv2Initialize() throws IOException { call(EMV_INIT); }

    public EMV2Info emv2GetInfo() throws IOException {
        Link.Frame a = call(EMV_INFO);
        EMV2Info i = new EMV2Info();
        i.configurationVersion = a.i(0);
        i.contactConfigurationVersion = a.i(1);
        i.contactCAPKVersion = a.i(2);
        i.contactlessConfigurationVersion = a.i(3);
        i.contactlessCAPKVersion = a.i(4);
        return i;
    }

    public void emv2Deinitialise() throws IOException { call(EMV_DEINIT); }
    public void emv2LoadContactConfiguration(byte[] d) throws IOException { call(LOAD_CONTACT_CONFIG, d); }
    public void emv2LoadContactlessConfiguration(byte[] d) throws IOException { call(LOAD_CONTACTLESS_CONFIG, d); }
    public void emv2LoadContactCAPK(byte[] d) throws IOException { call(LOAD_CONTACT_CAPK, d); }
    public void emv2LoadContactlessCAPK(byte[] d) throws IOException { call(LOAD_CONTACTLESS_CAPK, d); }

    public void emv2StartTransaction(int type, int reserved, byte[] params, int timeoutSeconds) throws IOException {
        call(EMV_START, Link.i(type), Link.i(reserved), params, Link.i(timeoutSeconds));
    }

    public void emv2SelectApplication(int index) throws IOException { call(EMV_SELECT_APP, Link.i(index)); }
    public void emv2SetOnlineResult(byte[] tlv) throws IOException { call(EMV_ONLINE_RESULT, tlv); }
    public void emv2CancelTransaction() throws IOException { call(EMV_CANCEL); }

    public byte[] emv2GetTagsPlain(int[] tags) throws IOException {
        return call(EMV_TAGS_PLAIN, Link.ints(tags)).b(0);
    }

    public byte[] emv2GetTagsEncrypted(int[] tags, int format, int keyType, int keyIndex, int packetId) throws IOException {
        return call(EMV_TAGS_ENCRYPTED, Link.ints(tags), Link.i(format), Link.i(keyType), Link.i(keyIndex), Link.i(packetId)).b(0);
    }

    public byte[] dukptGenerateKeyOnline(int keyIndex) throws IOException {
        return call(DUKPT_KEY, Link.i(keyIndex)).b(0);
    }

    public byte[] uiVerifyPINOnline(int minLength, int maxLength, byte[] pan, int timeout, Object prompt) throws IOException {
        return call(PIN_ONLINE, Link.i(minLength), Link.i(maxLength), pan, Link.i(timeout)).b(0);
    }

    public byte[] crypt3DESCBC(boolean decrypt, int keyIndex, byte[] iv, byte[] reserved, byte[] data) throws IOException {
        return call(CRYPT_3DES, bool(decrypt), Link.i(keyIndex), iv, data).b(0);
    }

    public void uiDrawString(String text) throws IOException { call(UI_DRAW, Link.s(text)); }
    public void uiKeyboardControl(boolean lock) throws IOException { call(UI_KEYBOARD, bool(lock)); }
    public void prnInit(boolean on) throws IOException { call(PRN_INIT, bool(on)); }
    public void prnPrintText(String text) throws IOException { call(PRN_TEXT, Link.s(text)); }
}
