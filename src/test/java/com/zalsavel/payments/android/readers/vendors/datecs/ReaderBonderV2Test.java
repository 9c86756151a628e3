/*
 * Pairs a BLE reader end to end against the emulator. ReaderBonderV2 exchanges a key with the
 * emulator, the app shows a check value equal to the emulator's, and the user confirms it first in
 * the app and then on the reader. An observer queues the bonder's states, and the test waits for
 * them by type. A stubbed ReadersManager keeps only Save actions, and EncryptionKeysStorage holds
 * the key the bonder keeps. A rejection on the reader must fail with CodeRejected, leaving no key
 * on either side and nothing saved. An acceptance must save the reader and leave both ends with
 * keys that work together.
 */
package com.zalsavel.payments.android.readers.vendors.datecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.zalsavel.android.commons.thread.EventsLoop;
import com.zalsavel.payments.android.bluetooth.Bluetooth;
import com.zalsavel.payments.android.payment.TransactionsManager;
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager;
import com.zalsavel.payments.android.readers.core.ReaderColor;
import com.zalsavel.payments.android.readers.manager.ReadersManager;
import com.zalsavel.payments.android.readers.pairing.NamedPeripheral;
import com.zalsavel.payments.android.readers.pairing.PairingManager;
import com.zalsavel.payments.android.readers.pairing.ReaderBonder;
import com.zalsavel.payments.android.readers.storage.ChannelEncryption;
import com.zalsavel.payments.android.readers.storage.ChannelEncryptionImpl;
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.BleReaderPeripheral;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.DatecsReaderEmulator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.spec.SecretKeySpec;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pairing a BLE reader: the key exchange and check value against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBonderV2Test {

    /** The pairing crypto puts its provider first for the whole JVM; later tests need the default order. */
    @AfterClass
    public static void removePairingProvider() {
        java.security.Security.removeProvider("SC");
    }
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();
    private final EncryptionKeysStorage keys = EncryptionKeysStorage.Companion.create(context, "test");
    /**
     * The default emulator: its serial is checked after a successful bond, and its key is read
     * back at the end.
     */
    private final DatecsReaderEmulator emulator = new DatecsReaderEmulator();
    /**
     * Save actions arrive from the bonder's loop thread, so they are added, and in the success
     * test read, under the list's lock.
     */
    private final List<ReadersManager.Action.Save> saved = new ArrayList<>();
    private final LinkedBlockingQueue<ReaderBonder.State> states = new LinkedBlockingQueue<>();

    /**
     * Every member except action throws, so the bonder can use nothing but action on the manager,
     * and only Save actions are kept.
     */
    private final ReadersManager manager = new ReadersManager() {
        @Override public com.zalsavel.android.commons.state.State<ReadersManager.State> getState() { throw new UnsupportedOperationException(); }
        @Override public PaymentsAccessibilityManager getPaymentAccessibilityManager() { throw new UnsupportedOperationException(); }
        @Override public TransactionsManager getTransactionsManager() { throw new UnsupportedOperationException(); }
        @Override public PairingManager getPairingManager() { throw new UnsupportedOperationException(); }
        @Override public void action(ReadersManager.Action action) {
            if (action instanceof ReadersManager.Action.Save) synchronized (saved) { saved.add((ReadersManager.Action.Save) action); }
        }
    };

    private ReaderBonder startBonding() {
        BleReaderPeripheral peripheral = new BleReaderPeripheral(emulator, ADDRESS);
        peripheral.setPowered(true);
        EventsLoop loop = EventsLoop.Companion.create("bonder-test");
        // The name and colour come from the NamedPeripheral, which is why Done reports Ocean.
        ReaderBonder bonder = new ReaderBonderV2(manager, keys, loop, ADDRESS,
                () -> new NamedPeripheral(Bluetooth.Companion.create(context), peripheral, "zalsaVel 123", ReaderColor.Ocean));
        // The observer is added before Start, so the states Start produces are queued.
        bonder.getState().addObserver(states::add, loop);
        bonder.action(ReaderBonder.Action.Start.INSTANCE);
        return bonder;
    }

    /**
     * Works like the other waits, but a Failed state ends the wait at once with its details rather
     * than after 20 seconds. For that reason, the rejection test reads the queue itself.
     */
    private <T extends ReaderBonder.State> T awaitState(Class<T> type) throws InterruptedException {
        while (true) {
            ReaderBonder.State state = states.poll(20, TimeUnit.SECONDS);
            if (state == null) throw new AssertionError("No " + type.getSimpleName());
            if (type.isInstance(state)) return type.cast(state);
            if (state instanceof ReaderBonder.State.Failed) throw new AssertionError("Bonding ended: " + state);
        }
    }

    private void confirmOnBothSides(ReaderBonder bonder, boolean acceptOnReader) throws InterruptedException {
        // The code shown in the app must equal the check value the emulator holds.
        int code = awaitState(ReaderBonder.State.ConfirmCode.class).getCode();
        assertEquals(emulator.getCheckValue(), Integer.valueOf(code));
        // The app side confirms first, and only then does the bonder wait for the reader's answer.
        bonder.action(ReaderBonder.Action.ConfirmCode.INSTANCE);
        awaitState(ReaderBonder.State.ConfirmCodeOnReader.class);
        // The emulator then accepts or rejects the value, as the user would on the reader.
        emulator.confirmCheckValue(acceptOnReader);
    }

    @Test
    public void checkValueRejectedOnTheReaderFailsTheBondingAndKeepsNoKey() throws Exception {
        confirmOnBothSides(startBonding(), false);

        ReaderBonder.State state;
        // Reads states until Failed arrives or 20 seconds pass with none; Failed cannot go through
        // awaitState, which throws on it.
        do {
            state = states.poll(20, TimeUnit.SECONDS);
        } while (state != null && !(state instanceof ReaderBonder.State.Failed));
        assertNotNull(state);
        assertEquals(ReaderBonder.Error.CodeRejected, ((ReaderBonder.State.Failed) state).getError());
        // The rejected pairing leaves no key for ADDRESS in storage, none in the emulator, and no
        // Save.
        assertNull(keys.encryption(ADDRESS));
        assertNull(emulator.getKey());
        assertTrue(saved.isEmpty());
    }

    @Test
    public void checkValueConfirmedOnBothSavesTheReaderWithTheAgreedKey() throws Exception {
        confirmOnBothSides(startBonding(), true);

        ReaderBonder.State.Done done = awaitState(ReaderBonder.State.Done.class);
        // The Done tag is the peripheral address, and the saved reader carries the same tag.
        assertEquals(ADDRESS, done.getTag());
        // The serial comes from the emulator and the colour from the NamedPeripheral.
        assertEquals("0001234567", done.getInfo().getSerial());
        assertEquals(ReaderColor.Ocean, done.getInfo().getColor());
        synchronized (saved) {
            assertEquals(ADDRESS, saved.get(0).getTag());
        }
        // Both ends hold the same key: what the app encrypts, the reader decrypts.
        ChannelEncryption app = keys.encryption(ADDRESS);
        // The emulator's raw key is wrapped as an AES key to act as the reader's end.
        ChannelEncryption reader = new ChannelEncryptionImpl(new SecretKeySpec(emulator.getKey(), "AES"));
        byte[] probe = {1, 2, 3};
        // Three bytes encrypted with the stored key must decrypt back to the same bytes with the
        // reader's key.
        assertTrue(Arrays.equals(probe, reader.decrypt(app.encrypt(probe))));
    }
}
