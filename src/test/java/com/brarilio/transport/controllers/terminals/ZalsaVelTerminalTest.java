package com.brarilio.transport.controllers.terminals;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.brarilio.MainApplication;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.payments.android.readers.update.UpdateNotificationService;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.ClassicReaderPeripheral;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.DatecsReaderEmulator;
import com.zalsavel.payments.android.sdk.User;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.R;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.payment.UpdatingReaderFragment;
import com.zalsavel.payments.android.ui.readers.CardReadersActivity;
import com.zalsavel.payments.android.ui.refunds.RefundsActivity;
import com.zalsavel.standin.BackendStandIn;
import com.zalsavel.standin.PaymentsStandIn;
import com.zalsavel.standin.SharedBackend;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * deviceClass "zalsaVel": login in the browser, the reader pairing, reader update, card payment and refund screens of
 * the SDK with their results coming back through MainActivity, and logout by clean_db, against the
 * SDK's sign-in and payment backend stand-ins and the reader stand-in. One flow: the SDK is a
 * process-wide singleton.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class ZalsaVelTerminalTest {
    private static final String DEVICE = "'deviceClass':'zalsaVel','id':'ZV1'";
    private static final String READER = "00:11:22:33:44:99";
    private final BackendStandIn server = SharedBackend.INSTANCE.getServer();
    /** A V1 reader on older software and firmware than the backend holds as the latest. */
    private final DatecsReaderEmulator emulator = new DatecsReaderEmulator();
    private TerminalPage page;
    private volatile User.AuthState user;

    @Before
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The merchant may refund: the payment lookup before the refund screen needs that scope.
        server.setAccountScopes(java.util.Set.of("refund"));
        // A tablet with Bluetooth and location on, the app allowed to use them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // What MainApplication does on a device (it skips the SDK under Robolectric).
        ZalsaVelSDK.Instance.init(app, app.getString(com.brarilio.R.string.client_id),
                app.getString(com.brarilio.R.string.redirect_url_scheme) + "://" + app.getString(com.brarilio.R.string.redirect_url_host));
        ZalsaVelSDK.Instance.getUser().getState().addObserver(state -> user = state);
        // A classic (V1) card reader, not paired yet, in reach; the backend's configuration for readers.
        PairedZalsaVelReader.inReach(new ClassicReaderPeripheral(emulator, READER));
        server.getPayments().setReaderConfig(new org.json.JSONObject("{\"EMV_PROTOCOL_STATE\":\"COMMUNICATION_FINISHED\",\"NAMED_COMMAND_BLOCKS\":{"
                + "\"CONFIGURATION\":{\"COMMANDS\":[{\"HEX\":\"0A01000000\"}],\"CONTEXT\":\"config-1\"},"
                + "\"DESCRIPTORS_RESPONSE\":{\"COMMANDS\":[{\"HEX\":\"0409000000\"}]},"
                + "\"INIT_TRANSACTION\":{\"COMMANDS\":[{\"HEX\":\"0401000000\"}],\"CONTEXT\":\"card-reader-key\"}}}"));
        // The process lifecycle the SDK follows: Robolectric does not start the manifest's providers.
        Robolectric.setupContentProvider(InitializationProvider.class);
        page = TerminalPage.open();
        page.call("apploaded", "l1", TerminalPage.json("{'lang':'ua','spot_tablet_id':'1','COMPANY_ID':'cafe','country':'UA',"
                + "'uses_fiscality':false,'isAllowedIntercom':false}"));
    }

    private JSONObject call(String action, String hash, String data) throws InterruptedException {
        page.call(action, hash, TerminalPage.json("{" + DEVICE + (data.isEmpty() ? "" : "," + data) + "}"));
        JSONObject answer = page.await(hash);
        assertNotNull(action + " got no answer", answer);
        return answer;
    }

    private ShadowActivity.IntentForResult screen(Class<? extends Activity> type) throws InterruptedException {
        ShadowActivity.IntentForResult started = page.awaitScreen();
        assertNotNull("no " + type.getSimpleName(), started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The sign-in container the SDK started; it opens the sign-in page in the browser. */
    private ActivityController<OAuthActivity> signInPage(Intent started) {
        return Robolectric.buildActivity(OAuthActivity.class, started).setup();
    }

    /** The user signs in: the browser opens the page, which redirects back to the app. */
    private void signIn(ActivityController<OAuthActivity> container) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(container.get()).getNextStartedActivity().getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        container.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
    }

    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The SDK's loops keep time by the device clock: the new reader's connect comes due as it runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Runs the SDK screen the app started to its result and hands the result back to the app. */
    private <A extends Activity> void finishScreen(ShadowActivity.IntentForResult started, ActivityController<A> screen) throws InterruptedException {
        await(() -> screen.get().isFinishing());
        ShadowActivity done = shadowOf(screen.get());
        page.screenResult(started, done.getResultCode(), done.getResultIntent());
    }

    @Test
    public void loginPaymentRefundAndLogout() throws Exception {
        // Login answers at once; the user leaves the sign-in page without signing in.
        assertEquals(true, call("payTerminalAuth", "a1", "").get("success"));
        signInPage(screen(OAuthActivity.class).intent).pause().resume();
        await(() -> user instanceof User.AuthState.LoggedOut);

        // A payment while logged out opens the sign-in and tells the page to retry.
        JSONObject notLoggedIn = call("makePayment", "p0", "'sum':12.5");
        assertEquals(false, notLoggedIn.get("success"));
        assertTrue((String) notLoggedIn.get("error_text"), ((String) notLoggedIn.get("error_text")).startsWith("Error: user is not logged in"));
        signIn(signInPage(screen(OAuthActivity.class).intent));
        await(() -> user instanceof User.AuthState.LoggedIn);

        // No reader paired: the payment screen offers the reader pairing; the user pairs the reader, which the backend holds
        // out of date: the screen shows the update, the reader installs the latest software and firmware at its reset, the
        // app's update notification (bound to its service) tells of the success, then the payment runs on it.
        UpdateNotificationService notifications = Robolectric.buildService(UpdateNotificationService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), UpdateNotificationService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), notifications.onBind(bind));
        page.call("makePayment", "p1", TerminalPage.json("{" + DEVICE + ",'sum':12.5}"));
        ShadowActivity.IntentForResult payment = screen(CardPaymentActivity.class);
        assertEquals(1250L, payment.intent.getLongExtra("CardPaymentActivity::Request::Amount", 0));
        ActivityController<CardPaymentActivity> paying = Robolectric.buildActivity(CardPaymentActivity.class, payment.intent).setup();
        AtomicBoolean updating = new AtomicBoolean();
        paying.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, android.os.Bundle state) {
                if (fragment instanceof UpdatingReaderFragment) updating.set(true);
            }
        }, true);
        await(() -> paying.get().findViewById(R.id.payment_connect_card_reader_button) != null);
        paying.get().findViewById(R.id.payment_connect_card_reader_button).performClick();
        pairReader(screen(CardReadersActivity.class).intent);
        finishScreen(payment, paying);
        assertTrue(updating.get());
        assertEquals("476173******0119", page.await("p1").get("pan"));
        List<CroneCommand> received = new ArrayList<>(emulator.getReceived());
        List<Integer> commands = received.stream().map(CroneCommand::getCommand).collect(Collectors.toList());
        assertEquals(Arrays.asList(0x0901, 0x0904, 0x0903), commands.subList(commands.indexOf(0x0901), commands.indexOf(0x0903) + 1));
        assertArrayEquals(server.getReaderUpdates().getLatestSoftware(), received.get(commands.indexOf(0x0901)).data());
        assertArrayEquals(server.getReaderUpdates().getLatestFirmware(), received.get(commands.indexOf(0x0904)).data());
        assertNotNull(shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-14125123));

        // Above the account's limit (5000 EUR): the failure screen, closed by the user.
        page.call("makePayment", "p2", TerminalPage.json("{" + DEVICE + ",'sum':6000}"));
        ShadowActivity.IntentForResult tooMuch = screen(CardPaymentActivity.class);
        ActivityController<CardPaymentActivity> failing = Robolectric.buildActivity(CardPaymentActivity.class, tooMuch.intent).setup();
        await(() -> failing.get().findViewById(R.id.payment_failed_close) != null);
        failing.get().findViewById(R.id.payment_failed_close).performClick();
        finishScreen(tooMuch, failing);
        assertEquals(4L, page.await("p2").get("error_code"));

        // Refund of a card payment the backend holds, confirmed in the browser.
        hold("tx-1", "00000000-0000-0000-0000-0000000000e1");
        JSONObject refunded = refund("r1", "tx-1", () -> { });
        assertEquals(true, refunded.get("success"));
        assertEquals("**** **** **** 0119", refunded.get("pan"));
        // The lookup refuses a refunded payment: no refund screen.
        JSONObject again = call("revertPayment", "r2", "'transId':'tx-1'");
        assertEquals("Refunds failure already refunded", again.get("error_text"));
        // The backend refuses the refund itself: the payment is gone by the time the user confirms.
        hold("tx-2", "00000000-0000-0000-0000-0000000000e2");
        assertEquals(3L, refund("r3", "tx-2", () -> server.getPayments().getPayments().remove("tx-2")).get("error_code"));

        // Logout by clean_db: the next payment asks for login first.
        page.call("clean_db", "c1", new JSONObject());
        await(() -> user instanceof User.AuthState.LoggedOut);
        page.call("makePayment", "p3", TerminalPage.json("{" + DEVICE + ",'sum':3}"));
        screen(OAuthActivity.class);
    }

    /** Pairing on the screens: the one model offered is taken; power on, pair mode, the reader found in the scan, its bond. */
    private void pairReader(Intent started) throws Exception {
        CardReadersActivity pairing = Robolectric.buildActivity(CardReadersActivity.class, started).setup().get();
        for (int step = 0; step < 2; step++) {
            await(() -> pairing.findViewById(R.id.pairing_pair_setup_scene_next_button) != null);
            pairing.findViewById(R.id.pairing_pair_setup_scene_next_button).performClick();
            if (step == 0) await(() -> pairing.findViewById(R.id.pairing_pair_setup_scene_description) != null
                    && pairing.findViewById(R.id.pairing_pair_setup_scene_description).isShown());
        }
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER);
        shadowOf(reader).setName("zalsaVel 567");
        shadowOf(reader).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(reader).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.UNCATEGORIZED)));
        await(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, reader).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
            return row(pairing, R.id.pairing_scanning_list) != null;
        });
        row(pairing, R.id.pairing_scanning_list).performClick();
        // Paired: back returns to the payment.
        await(() -> pairing.findViewById(R.id.pairing_bonding_status_title) != null);
        pairing.onBackPressed();
        assertTrue(pairing.isFinishing());
    }

    /** The first reader of a list, after its header. */
    private static View row(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        RecyclerView.ViewHolder row = rows == null || rows.getAdapter().getItemCount() < 3 ? null : rows.findViewHolderForAdapterPosition(1);
        return row == null ? null : row.itemView;
    }

    private void hold(String reference, String uuid) {
        server.getPayments().getPayments().put(reference, new PaymentsStandIn.Payment(uuid, reference,
                1250L, "EUR", "**** **** **** 0119", "VISA", System.currentTimeMillis(), 0L, 1));
    }

    /** revertPayment through the refund screen, confirmed by the user in the browser after [meanwhile]. */
    private JSONObject refund(String hash, String transId, Runnable meanwhile) throws Exception {
        page.call("revertPayment", hash, TerminalPage.json("{" + DEVICE + ",'transId':'" + transId + "'}"));
        ShadowActivity.IntentForResult refund = screen(RefundsActivity.class);
        ActivityController<RefundsActivity> refunding = Robolectric.buildActivity(RefundsActivity.class, refund.intent).setup();
        await(() -> refunding.get().findViewById(R.id.refunds_button_confirm).isEnabled());
        meanwhile.run();
        refunding.get().findViewById(R.id.refunds_button_confirm).performClick();
        signIn(signInPage(screen(OAuthActivity.class).intent));
        finishScreen(refund, refunding);
        JSONObject answer = page.await(hash);
        assertNotNull("revertPayment got no answer", answer);
        return answer;
    }
}
