package com.zalsavel.payments.android.readers.vendors.datecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import com.zalsavel.android.auth.AuthState;
import com.zalsavel.android.commons.network.Network;
import com.zalsavel.android.commons.network.NetworkClient;
import com.zalsavel.android.commons.network.Scope;
import com.zalsavel.android.commons.network.ServiceUrlsManager;
import com.zalsavel.android.commons.state.MutableState;
import com.zalsavel.android.commons.thread.EventsLoop;
import com.zalsavel.android.commons.util.Platform;
import com.zalsavel.payments.android.bluetooth.Bluetooth;
import com.zalsavel.payments.android.bluetooth.BluetoothScanner;
import com.zalsavel.payments.android.bluetooth.BondResult;
import com.zalsavel.payments.android.bluetooth.Peripheral;
import com.zalsavel.payments.android.bluetooth.ScannerSettings;
import com.zalsavel.payments.android.core.AppInfo;
import com.zalsavel.payments.android.core.LocationData;
import com.zalsavel.payments.android.core.LocationInfo;
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator;
import com.zalsavel.payments.android.readers.core.CardReaderInfo;
import com.zalsavel.payments.android.readers.core.NamedCommand;
import com.zalsavel.payments.android.readers.core.ParametrisedCommand;
import com.zalsavel.payments.android.readers.core.Reader;
import com.zalsavel.payments.android.readers.core.ReaderCapabilities;
import com.zalsavel.payments.android.readers.core.ReaderColor;
import com.zalsavel.payments.android.readers.core.ReaderModel;
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo;
import com.zalsavel.payments.android.readers.core.ReaderState;
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported;
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration;
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate;
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus;
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand;
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl;
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcherImpl;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.ClassicReaderPeripheral;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.DatecsReaderEmulator;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reader whose configuration asks for new software is updated through the update service and restarted. */
@RunWith(RobolectricTestRunner.class)
public class DatecsSoftwareUpdateTest {

    /** The pairing crypto puts its provider first for the whole JVM; later tests need the default order. */
    @AfterClass
    public static void removePairingProvider() {
        java.security.Security.removeProvider("SC");
    }
    private static final String ADDRESS = "00:11:22:33:44:77";
    private static final String UPDATE_COMMAND = "0901000001AB";

    private final DatecsReaderEmulator emulator = new DatecsReaderEmulator();
    private final LinkedBlockingQueue<ReaderState> states = new LinkedBlockingQueue<>();
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    /** The update service: the reader's answers in, the update's commands out; reports are taken. */
    private final NetworkClient updateService = new NetworkClient() {
        @Override public void request(String path, JSONObject body, Callback callback) {
            requests.add(body);
            String answer = requests.size() == 1
                    ? "{\"status\":200,\"payload\":{\"EMV_PROTOCOL_STATE\":\"ISSUE_READER_COMMAND\","
                    + "\"EMV_COMMANDS\":[\"" + UPDATE_COMMAND + "\"],\"CONVERSATION_CONTEXT\":\"update-1\"}}"
                    : "{\"status\":200}";
            callback.onResponse(new Response() {
                @Override public boolean isSuccessful() { return true; }
                @Override public int getCode() { return 200; }
                @Override public String body() { return answer; }
                @Override public void invalidateUrl() { }
            });
        }

        @Override public void request(String path, Map<String, String> params, Callback callback) { throw new UnsupportedOperationException(); }
    };

    private final Network network = new Network() {
        private final MutableState<Network.State> state = MutableState.Companion.create(
                new Network.State.Connected(Network.Type.Unlimited, Collections.emptySet()), null);
        @Override public com.zalsavel.android.commons.state.State<Network.State> getState() { return state; }
        @Override public ServiceUrlsManager getServices() { throw new UnsupportedOperationException(); }
        @Override public NetworkClient planet(Scope scope) { return updateService; }
        @Override public NetworkClient sun(Scope scope) { throw new UnsupportedOperationException(); }
        @Override public void start() { }
    };

    private static ParametrisedCommand hex(String hex) throws Exception {
        return ParametrisedCommand.Companion.parse(hex);
    }

    private <T> T awaitState(Class<T> type) throws InterruptedException {
        while (true) {
            ReaderState state = states.poll(20, TimeUnit.SECONDS);
            if (state == null) throw new AssertionError("No " + type.getSimpleName());
            if (type.isInstance(state)) return type.cast(state);
        }
    }

    @Test
    public void readerIsUpdatedAndRestartedWhenItsConfigurationAsksForIt() throws Exception {
        ClassicReaderPeripheral peripheral = new ClassicReaderPeripheral(emulator, ADDRESS);
        Bluetooth bluetooth = new Bluetooth() {
            @Override public com.zalsavel.android.commons.state.State<Bluetooth.State> getState() { throw new UnsupportedOperationException(); }
            @Override public void start() { }
            @Override public void stop() { }
            @Override public Peripheral peripheral(BluetoothDevice device) { throw new UnsupportedOperationException(); }
            @Override public Peripheral peripheral(String address, int type) { return peripheral; }
            @Override public BluetoothScanner scan(ScannerSettings settings) { throw new UnsupportedOperationException(); }
            @Override public BondResult bondWith(Peripheral peripheral, long timeout, TimeUnit timeUnit) { throw new UnsupportedOperationException(); }
        };
        EventsLoop loop = EventsLoop.Companion.create("update-test");
        CardReaderInfo stored = new CardReaderInfo(ReaderModel.DatecsV1, "zalsaVel 1", ReaderColor.Unknown, "0001234567",
                new ReaderCapabilities(true, false, false, false, false, false), new ReaderSoftwareInfo(1, "1.0.0.0", "2.0.0.0", null));
        Reader reader = new DatecsReaderV1(bluetooth, ADDRESS, stored, new ReaderV1TransportImpl(ADDRESS, loop), loop);

        AppInfo appInfo = new AppInfo() {
            @Override public String getDeviceId() { return "device"; }
            @Override public String getSdkVersion() { return "1.32.0"; }
            @Override public String getAppId() { return "app"; }
            @Override public String getAppVersion() { return "1"; }
            @Override public String getUserAgent() { return "test"; }
        };
        LocationInfo location = new LocationInfo() {
            @Override public com.zalsavel.android.commons.state.State<LocationInfo.State> getState() { throw new UnsupportedOperationException(); }
            @Override public LocationData getLastKnown() { return null; }
        };
        com.zalsavel.payments.android.readers.core.Translations translations = new com.zalsavel.payments.android.readers.core.Translations() {
            @Override public String translate(LocaleSource source, String key, Object... args) { return key; }
            @Override public String translate(LocaleSource source, int id, Object... args) { return "text"; }
        };
        new DatecsUpdateDescriptorsFetcherImpl(network, translations, loop).register(ADDRESS, ReaderModel.DatecsV1, reader);
        new DatecsSoftwareUpdaterImpl(com.zalsavel.payments.android.readers.storage.UpdateStorage.Factory.create(RuntimeEnvironment.getApplication()), network, appInfo,
                Platform.Companion.getInfo(), location, MutableState.Companion.create(AuthState.LOGGED_IN, null), loop)
                .register(ADDRESS, ReaderModel.DatecsV1, reader);
        reader.getState().addObserver(states::add, loop);

        reader.command(ManagerReaderCommand.Connect.INSTANCE);
        awaitState(ReaderState.Unknown.class);
        reader.command(ManagerReaderCommand.GetInfo.INSTANCE);
        awaitState(ReaderState.NotConfigured.class);

        // The configurator's part: a stored configuration that asks for new software.
        reader.command(new ReaderConfigurator.Command.Start("Configuring", new ReaderConfigurator.ConfigurationContext(1, updateService)));
        awaitState(ReaderConfigurator.State.Started.class);
        Map<String, NamedCommand> blocks = new HashMap<>();
        blocks.put("SOFTWARE_UPDATE", NamedCommand.Companion.parse(new JSONObject("{\"COMMANDS\":[{\"HEX\":\"0902000000\"}],\"CONTEXT\":\"describe\"}")));
        blocks.put("RESET_DEVICE", NamedCommand.Companion.parse(new JSONObject("{\"COMMANDS\":[{\"HEX\":\"0903000000\"}]}")));
        ReaderConfiguration configuration = ReaderConfiguration.Companion.create(0, stored.getSoftware(),
                PinByPassSupported.Unknown, ReaderSoftwareUpdate.Necessary, blocks);
        reader.command(new ReaderConfigurator.Command.SetDone(configuration));

        DatecsReader.State.UpdateRebooting rebooting = awaitState(DatecsReader.State.UpdateRebooting.class);
        assertEquals(100.0, ((ReaderUpdateStatus.InProgress) rebooting.getStats().getUpdateStatus()).getProgress(), 0.0);

        List<Integer> commands = new ArrayList<>();
        synchronized (emulator.getReceived()) {
            for (CroneCommand frame : emulator.getReceived()) commands.add(frame.getCommand());
        }
        // Described, updated, then reset; the service got the description and then the report.
        assertTrue(commands.indexOf(0x0902) < commands.indexOf(0x0901));
        assertTrue(commands.indexOf(0x0901) < commands.indexOf(0x0903));
        assertEquals("describe", requests.get(0).getString("context"));
        assertEquals(1, requests.get(0).getJSONArray("responses").length());
        assertEquals("update-1", requests.get(requests.size() - 1).getString("context"));
    }
}
