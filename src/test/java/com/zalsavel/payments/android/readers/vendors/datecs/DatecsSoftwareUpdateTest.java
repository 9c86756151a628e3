package com.zalsavel.payments.android.readers.vendors.datecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import com.zalsavel.android.auth.AuthState;
import com.zalsavel.android.commons.network.Network;
import com.zalsavel.android.commons.network.NetworkClient;
import com.zalsavel.android.commons.network.NetworkClientImpl;
import com.zalsavel.android.commons.network.Scope;
import com.zalsavel.android.commons.network.ServiceUrl;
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
import com.zalsavel.standin.BackendStandIn;
import com.zalsavel.standin.SharedBackend;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reader whose configuration asks for new software is updated by the update service to the latest versions and restarted. */
@RunWith(RobolectricTestRunner.class)
public class DatecsSoftwareUpdateTest {

    /** The pairing crypto puts its provider first for the whole JVM; later tests need the default order. */
    @AfterClass
    public static void removePairingProvider() {
        java.security.Security.removeProvider("SC");
    }
    private static final String ADDRESS = "00:11:22:33:44:77";

    private final DatecsReaderEmulator emulator = new DatecsReaderEmulator();
    private final LinkedBlockingQueue<ReaderState> states = new LinkedBlockingQueue<>();
    private final BackendStandIn server = SharedBackend.INSTANCE.getServer();
    private NetworkClient planet;

    private final Network network = new Network() {
        private final MutableState<Network.State> state = MutableState.Companion.create(
                new Network.State.Connected(Network.Type.Unlimited, Collections.emptySet()), null);
        @Override public com.zalsavel.android.commons.state.State<Network.State> getState() { return state; }
        @Override public ServiceUrlsManager getServices() { throw new UnsupportedOperationException(); }
        @Override public NetworkClient planet(Scope scope) { return planet; }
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

    /** The SDK's client of the payment backend ("planet") on the backend stand-in, signed in. */
    private NetworkClient signedInPlanet() throws Exception {
        OkHttpClient http = new OkHttpClient();
        FormBody grant = new FormBody.Builder().add("grant_type", "refresh_token")
                .add("refresh_token", server.issueRefreshToken(Collections.singleton("payment"))).build();
        String token = new JSONObject(http.newCall(new Request.Builder().url(server.getBaseUrl() + "/oauth/token").post(grant).build())
                .execute().body().string()).getString("access_token");
        ServiceUrl url = new ServiceUrl() {
            @Override public String getUrl() { return server.getBaseUrl() + "/planet"; }
            @Override public void invalidate() { }
        };
        return new NetworkClientImpl(http, url, Collections.singletonList(new kotlin.Pair<>("Authorization", "Bearer " + token)), Scope.Payment);
    }

    @Test
    public void readerIsUpdatedAndRestartedWhenItsConfigurationAsksForIt() throws Exception {
        planet = signedInPlanet();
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

        // The configurator's part: a stored configuration that asks for new software; the reader's
        // device info tells the update service what it runs.
        reader.command(new ReaderConfigurator.Command.Start("Configuring", new ReaderConfigurator.ConfigurationContext(1, planet)));
        awaitState(ReaderConfigurator.State.Started.class);
        Map<String, NamedCommand> blocks = new HashMap<>();
        blocks.put("SOFTWARE_UPDATE", NamedCommand.Companion.parse(new JSONObject("{\"COMMANDS\":[{\"HEX\":\"0101000000\"}],\"CONTEXT\":\"describe\"}")));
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
        // Described, updated (software 0901, firmware 0904, both behind the latest), then reset; the
        // service got the report of the update it issued.
        assertEquals(Arrays.asList(0x0101, 0x0901, 0x0904, 0x0903), commands.subList(commands.lastIndexOf(0x0101), commands.size()));
        long end = System.currentTimeMillis() + 10_000;
        while (server.getReaderUpdates().getReports().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(1, server.getReaderUpdates().getReports().size());
        assertEquals(2, server.getReaderUpdates().getReports().get(0).getSecond().length());
    }
}
