/*
 * Runs the Datecs BLE reader and its transport against an in-process emulator, reached through a
 * BleReaderPeripheral instead of real Bluetooth. The reader tests build a DatecsReaderV2 over a
 * Bluetooth stub that can only hand out that peripheral, register it with an authorizer backed by
 * key storage, connect, and wait for reader states. With the emulator's key stored, the reader
 * reports the info it reads from the emulator; without it, the reader becomes Invalid. The
 * transport tests use a transport of their own and block its events loop with hold(). This forces
 * a reader event to arrive around a pending send, and the tests then check that the send still
 * goes out and that the transport returns to ConnectedToRx.
 */
package com.zalsavel.payments.android.readers.vendors.datecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalsavel.payments.android.readers.vendors.datecs.crone.Known_commandsKt.COMMAND_CARD_REMOVED;
import static com.zalsavel.payments.android.readers.vendors.datecs.crone.Known_commandsKt.COMMAND_DEVICE_INFO;

import android.bluetooth.BluetoothDevice;
import com.zalsavel.android.commons.thread.EventsLoop;
import com.zalsavel.payments.android.bluetooth.Bluetooth;
import com.zalsavel.payments.android.bluetooth.BluetoothScanner;
import com.zalsavel.payments.android.bluetooth.BondResult;
import com.zalsavel.payments.android.bluetooth.Peripheral;
import com.zalsavel.payments.android.bluetooth.ScannerSettings;
import com.zalsavel.payments.android.readers.core.CardReaderInfo;
import com.zalsavel.payments.android.readers.core.Reader;
import com.zalsavel.payments.android.readers.core.ReaderBatteryState;
import com.zalsavel.payments.android.readers.core.ReaderCapabilities;
import com.zalsavel.payments.android.readers.core.ReaderColor;
import com.zalsavel.payments.android.readers.core.ReaderModel;
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo;
import com.zalsavel.payments.android.readers.core.ReaderState;
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand;
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.BleReaderPeripheral;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.DatecsReaderEmulator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paired BLE reader: it connects over its encrypted channel and tells its info, or is invalid without a key; its transport sends a request that finds a reader event not yet released. */
@RunWith(RobolectricTestRunner.class)
public class DatecsReaderV2Test {

    /** The pairing crypto puts its provider first for the whole JVM; later tests need the default order. */
    @AfterClass
    public static void removePairingProvider() {
        java.security.Security.removeProvider("SC");
    }
    private static final String ADDRESS = "00:11:22:33:44:66";
    /**
     * The emulator's channel key; the first test stores it for ADDRESS before connecting.
     */
    private static final byte[] KEY = new byte[32];

    private final EncryptionKeysStorage keys = EncryptionKeysStorage.Companion.create(RuntimeEnvironment.getApplication(), "test");
    /**
     * The emulator is given a serial, software and firmware version bytes, a battery level of 40,
     * a flag and KEY; the tests read some of these back through the reader.
     */
    private final DatecsReaderEmulator emulator = new DatecsReaderEmulator(7654321L, new byte[]{1, 2, 0, 0}, new byte[]{3, 0, 0, 0}, 40, false, KEY);
    /**
     * Reader states from the observer in connectReader, filled on the reader's loop.
     */
    private final LinkedBlockingQueue<ReaderState> states = new LinkedBlockingQueue<>();
    /**
     * Set by connectTransport; hold() blocks this loop.
     */
    private EventsLoop loop;
    private ReaderV2TransportImpl transport;
    private final LinkedBlockingQueue<ReaderV2Transport.State> transportStates = new LinkedBlockingQueue<>();

    private Reader connectReader() {
        BleReaderPeripheral peripheral = new BleReaderPeripheral(emulator, ADDRESS);
        peripheral.setPowered(true);
        // Only peripheral(address, type) answers, with the emulator's peripheral. Every other
        // method throws, so the reader must connect without scanning, bonding or reading the
        // adapter state.
        Bluetooth bluetooth = new Bluetooth() {
            @Override public com.zalsavel.android.commons.state.State<Bluetooth.State> getState() { throw new UnsupportedOperationException(); }
            @Override public void start() { }
            @Override public void stop() { }
            @Override public Peripheral peripheral(BluetoothDevice device) { throw new UnsupportedOperationException(); }
            @Override public Peripheral peripheral(String address, int type) { return peripheral; }
            @Override public BluetoothScanner scan(ScannerSettings settings) { throw new UnsupportedOperationException(); }
            @Override public BondResult bondWith(Peripheral peripheral, long timeout, TimeUnit timeUnit) { throw new UnsupportedOperationException(); }
        };
        EventsLoop loop = EventsLoop.Companion.create("reader-test");
        CardReaderInfo stored = new CardReaderInfo(ReaderModel.DatecsV2, "zalsaVel 765", ReaderColor.White, "0007654321",
                new ReaderCapabilities(true, true, false, false, false, false), new ReaderSoftwareInfo(1, "1.0.0.0", "3.0.0.0", null));
        Reader reader = new DatecsReaderV2(bluetooth, ADDRESS, stored, new ReaderV2TransportImpl(ADDRESS, loop, com.zalsavel.android.commons.util.Platform.Companion.getClock()), loop);
        // The authorizer gets the key storage and the reader for ADDRESS; whether a key is stored
        // for ADDRESS decides between the outcomes of the two reader tests.
        new DatecsReaderV2Authorizer(keys, loop).register(ADDRESS, ReaderModel.DatecsV2, reader);
        reader.getState().addObserver(states::add, loop);
        // The observer is added before Connect, so no state after the connect is missed.
        reader.command(ManagerReaderCommand.Connect.INSTANCE);
        return reader;
    }

    private <T extends ReaderState> T awaitState(Class<T> type) throws InterruptedException {
        return awaitState(states, type);
    }

    /**
     * Shared by both queues: returns the first state of the wanted type after skipping the others,
     * and fails after 20 seconds with no state.
     */
    private static <S, T extends S> T awaitState(LinkedBlockingQueue<S> states, Class<T> type) throws InterruptedException {
        while (true) {
            S state = states.poll(20, TimeUnit.SECONDS);
            if (state == null) throw new AssertionError("No " + type.getSimpleName());
            if (type.isInstance(state)) return type.cast(state);
        }
    }

    @Test
    public void pairedReaderConnectsOverItsEncryptedChannelAndTellsItsInfo() throws Exception {
        // The emulator's key is stored for ADDRESS before connecting, as a finished pairing would
        // leave it.
        keys.add(ADDRESS, KEY);
        Reader reader = connectReader();
        // After connecting, the test waits for the reader to reach Unknown before asking for any
        // info.
        awaitState(ReaderState.Unknown.class);

        reader.command(ManagerReaderCommand.GetInfo.INSTANCE);
        ReaderState.NotConfigured notConfigured = awaitState(ReaderState.NotConfigured.class);
        assertEquals("1.2.0.0", notConfigured.getInfo().getSoftware().getSoftwareVersionName());
        // The battery reflects the emulator's level of 40, reported as not charging.
        assertEquals(40, ((ReaderBatteryState.NotCharging) notConfigured.getStats().getBatteryState()).getLevel());
        assertTrue(emulator.getReceived().size() >= 1);
    }

    @Test
    public void readerWithoutStoredKeyIsInvalid() throws Exception {
        // No key was stored for ADDRESS, so the connection must end in Invalid.
        connectReader();
        awaitState(ReaderState.Invalid.class);
    }

    /** A transport of its own, connected to the powered reader, its states queued. */
    private void connectTransport() throws Exception {
        BleReaderPeripheral peripheral = new BleReaderPeripheral(emulator, ADDRESS);
        peripheral.setPowered(true);
        // Kept in a field so that hold() can block the same loop the transport runs on.
        loop = EventsLoop.Companion.create("transport-test");
        transport = new ReaderV2TransportImpl(ADDRESS, loop, com.zalsavel.android.commons.util.Platform.Companion.getClock());
        // States are observed on a loop of their own, so they keep arriving while hold() blocks
        // the transport's loop.
        transport.getState().addObserver(transportStates::add, EventsLoop.Companion.create("transport-states"));
        transport.command(new ReaderV2Transport.Command.Connect(ADDRESS, peripheral));
        // Every transport test starts from here, with the transport connected to the reader's
        // receive side.
        awaitState(transportStates, ReaderV2Transport.State.ConnectedToRx.class);
    }

    /** Holds the transport's loop until the latch opens. */
    private void hold(CountDownLatch latch) {
        // Blocks the loop until the latch opens, so anything posted after it waits. An interrupt
        // turns into an AssertionError.
        loop.post(() -> {
            try { latch.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
            return kotlin.Unit.INSTANCE;
        });
    }

    @Test
    public void commandThatFindsAReaderEventUnreleasedIsStillSent() throws Exception {
        connectTransport();

        // The loop is busy while the request waits in it and the reader's event comes in, so the request finds the event unreleased.
        CountDownLatch busy = new CountDownLatch(1);
        hold(busy);
        CroneCommand info = new CommandBuilder((short) 1, COMMAND_DEVICE_INFO).build();
        // Posted while the loop is held, so the request waits behind hold(). The true flag is the
        // one the next test sets to false, for what its name calls a command without response.
        transport.command(new ReaderV2Transport.Command.Send(info, true));
        emulator.raiseEvent(COMMAND_CARD_REMOVED, new byte[0]);
        // The event has been taken in while the request is still waiting.
        awaitState(transportStates, ReaderV2Transport.State.Received.class);
        // Releasing the loop lets the waiting request run while the event is still unreleased.
        busy.countDown();

        // Polls for up to 10 seconds until the emulator has received a device-info frame, which
        // shows the request was written.
        long end = System.currentTimeMillis() + 10_000;
        while (emulator.getReceived().stream().noneMatch(frame -> frame.getCommand() == COMMAND_DEVICE_INFO)) {
            assertTrue("the request was never written", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void readerEventRightAfterACommandWithoutResponseLeavesTheTransportIdle() throws Exception {
        connectTransport();

        // The loop is held right after the send, so the reader's event comes in before the send's own release.
        CountDownLatch sent = new CountDownLatch(1);
        // Posted before hold(), so the send runs first and the loop is blocked right after it.
        transport.command(new ReaderV2Transport.Command.Send(new CommandBuilder((short) 1, 0x0903).build(), false));
        hold(sent);
        // The transport reaches Sent before the event is raised.
        awaitState(transportStates, ReaderV2Transport.State.Sent.class);
        emulator.raiseEvent(COMMAND_CARD_REMOVED, new byte[0]);
        awaitState(transportStates, ReaderV2Transport.State.Received.class);
        // Releasing the loop lets the send's own release run after the event has already come in.
        sent.countDown();

        // The transport must come back to ConnectedToRx, ready for the next command.
        awaitState(transportStates, ReaderV2Transport.State.ConnectedToRx.class);
    }
}
