package com.zalsavel.payments.android.readers.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalsavel.android.commons.state.MutableState;
import com.zalsavel.android.commons.thread.EventsLoop;
import com.zalsavel.payments.android.bluetooth.BluetoothScanner;
import com.zalsavel.payments.android.bluetooth.ScanEvent;
import com.zalsavel.payments.android.readers.core.CardReaderInfo;
import com.zalsavel.payments.android.readers.core.ReaderCapabilities;
import com.zalsavel.payments.android.readers.core.ReaderColor;
import com.zalsavel.payments.android.readers.core.ReaderModel;
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo;
import com.zalsavel.payments.android.readers.core.RequirementsChecker;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pairing session: from no paired reader through model, scan, bond and check value to the saved reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {
    private static final Device DEVICE = new Device("zalsaVel 123", ReaderColor.Black, "123", "AA:BB:CC:DD:EE:FF", (short) -60, true);

    private final MutableState<ReadersInfoLoader.State> readers = MutableState.Companion.create(ReadersInfoLoader.State.Loading.INSTANCE, null);
    private final MutableState<ReaderModelPicker.State> picker = MutableState.Companion.create(ReaderModelPicker.State.Initial.INSTANCE, null);
    private final MutableState<ReaderScanner.State> scanner = MutableState.Companion.create(ReaderScanner.State.Initial.INSTANCE, null);
    private final MutableState<ReaderBonder.State> bonder = MutableState.Companion.create(ReaderBonder.State.Initial.INSTANCE, null);
    private final List<Object> sent = Collections.synchronizedList(new ArrayList<>());
    private final LinkedBlockingQueue<ReaderSettings.State> states = new LinkedBlockingQueue<>();

    private ReaderSettings startSettings() {
        EventsLoop loop = EventsLoop.Companion.create("settings-test");
        ReaderSettings settings = new ReaderSettingsImpl(UUID.randomUUID(), (old, state) -> { },
                () -> new ReadersInfoLoader() {
                    @Override public MutableState<ReadersInfoLoader.State> getState() { return readers; }
                    @Override public void start() { sent.add("loader start"); }
                    @Override public void stop() { sent.add("loader stop"); }
                },
                () -> new ReaderModelPicker() {
                    @Override public MutableState<ReaderModelPicker.State> getState() { return picker; }
                    @Override public void action(ReaderModelPicker.Action action) { sent.add(action); }
                },
                model -> new ReaderScanner() {
                    @Override public MutableState<ReaderScanner.State> getState() { return scanner; }
                    @Override public void action(ReaderScanner.Action action) { sent.add(action); }
                },
                (model, device) -> new ReaderBonder() {
                    @Override public MutableState<ReaderBonder.State> getState() { return bonder; }
                    @Override public void action(ReaderBonder.Action action) { sent.add(action); }
                },
                loop);
        settings.getState().addObserver(states::add, loop);
        settings.action(ReaderSettings.Action.Start.INSTANCE);
        return settings;
    }

    private <T extends ReaderSettings.State> T awaitState(Class<T> type) throws InterruptedException {
        while (true) {
            ReaderSettings.State state = states.poll(10, TimeUnit.SECONDS);
            if (state == null) throw new AssertionError("No " + type.getSimpleName());
            if (type.isInstance(state)) return type.cast(state);
        }
    }

    private ReaderSettings bondingSession() throws InterruptedException {
        ReaderSettings settings = startSettings();
        readers.update(s -> new ReadersInfoLoader.State.Loaded(Collections.emptyList(), RequirementsChecker.State.Granted.INSTANCE));
        awaitState(ReaderSettings.State.LoadingModels.class);
        picker.update(s -> new ReaderModelPicker.State.Done(ReaderModel.DatecsV2, true));
        assertEquals(ReaderModel.DatecsV2, awaitState(ReaderSettings.State.StartPairingMode.class).getModel());
        settings.action(ReaderSettings.Action.Continue.INSTANCE);
        awaitState(ReaderSettings.State.Scanning.class);
        BluetoothScanner platformScanner = new BluetoothScanner() {
            @Override public ScanEvent next() { return null; }
            @Override public ScanEvent next(long timeout, TimeUnit timeUnit) { return null; }
            @Override public void close() { }
        };
        scanner.update(s -> new ReaderScanner.State.Scanning(Collections.singletonList(DEVICE), platformScanner));
        assertEquals(DEVICE, awaitState(ReaderSettings.State.Scanning.class).getDevices().get(0));
        settings.action(new ReaderSettings.Action.BondDevice(DEVICE));
        assertSame(DEVICE, awaitState(ReaderSettings.State.CheckingBondStatus.class).getDevice());
        return settings;
    }

    @Test
    public void firstReaderIsPairedThroughModelScanBondAndCheckValue() throws Exception {
        ReaderSettings settings = bondingSession();
        bonder.update(s -> new ReaderBonder.State.ConfirmCode(123456));
        assertEquals(123456, awaitState(ReaderSettings.State.ConfirmCode.class).getCode());
        settings.action(ReaderSettings.Action.Continue.INSTANCE);

        CardReaderInfo info = new CardReaderInfo(ReaderModel.DatecsV2, "zalsaVel 123", ReaderColor.Black, "1",
                new ReaderCapabilities(true, true, false, false, false, false), new ReaderSoftwareInfo(1, "1", "1", null));
        bonder.update(s -> new ReaderBonder.State.Done(DEVICE.getAddress(), info));
        assertSame(info, awaitState(ReaderSettings.State.BondSuccess.class).getInfo());
        assertTrue(sent.contains(ReaderBonder.Action.ConfirmCode.INSTANCE));
        assertTrue(sent.contains(ReaderScanner.Action.Stop.INSTANCE));
    }

    @Test
    public void failedBondingCanBeRetriedFromAFreshScan() throws Exception {
        ReaderSettings settings = bondingSession();
        bonder.update(s -> new ReaderBonder.State.Failed(ReaderBonder.Error.CodeRejected));
        assertEquals(ReaderBonder.Error.CodeRejected, awaitState(ReaderSettings.State.BondFailed.class).getError());

        settings.action(ReaderSettings.Action.Continue.INSTANCE);
        assertTrue(awaitState(ReaderSettings.State.Scanning.class).getDevices().isEmpty());
    }
}
