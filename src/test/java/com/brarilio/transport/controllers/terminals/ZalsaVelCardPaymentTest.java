package com.brarilio.transport.controllers.terminals;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import com.brarilio.MainApplication;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.payments.android.ui.R;
import com.zalsavel.payments.android.payment.tipping.TippingSettingsStorage;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.DatecsReaderEmulator;
import com.zalsavel.payments.android.sdk.User;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.payment.PresentCardFragment;
import com.zalsavel.payments.android.ui.payment.TippingFragment;
import com.zalsavel.payments.android.ui.settings.TippingSettingFragment;
import com.zalsavel.standin.BackendStandIn;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import static com.zalsavel.payments.android.readers.vendors.datecs.crone.Known_commandsKt.COMMAND_CANCEL_TX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** deviceClass "zalsaVel": card payments on a paired reader, with and without a tip, from makePayment to the page's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class ZalsaVelCardPaymentTest {
    /**
     * Spliced into every request body, so each action goes to the zalsaVel device with id ZV1.
     */
    private static final String DEVICE = "'deviceClass':'zalsaVel','id':'ZV1'";
    /**
     * Taken from SharedBackend's INSTANCE; start sets its reader and payment configuration before
     * the test runs.
     */
    private final BackendStandIn server = SharedBackend.INSTANCE.getServer();
    private TerminalPage page;
    private PairedZalsaVelReader reader;
    /**
     * Written by the SDK's state observer and read by the polling loops in await; volatile makes
     * each newly recorded state visible to the reading thread.
     */
    private volatile User.AuthState user;

    @Before
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Grants location and Bluetooth permissions, then the lines below turn location and GPS on
        // and set a last known fix stamped with the current elapsed-realtime clock, so its age
        // reads as zero.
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
        reader = new PairedZalsaVelReader(app);
        // The reader's configuration: descriptors and the payment's start command.
        server.getPayments().setReaderConfig(new org.json.JSONObject("{\"EMV_PROTOCOL_STATE\":\"COMMUNICATION_FINISHED\",\"NAMED_COMMAND_BLOCKS\":{"
                + "\"CONFIGURATION\":{\"COMMANDS\":[{\"HEX\":\"0A01000000\"}],\"CONTEXT\":\"config-1\"},"
                + "\"DESCRIPTORS_RESPONSE\":{\"COMMANDS\":[{\"HEX\":\"0409000000\"}]},"
                + "\"INIT_TRANSACTION\":{\"COMMANDS\":[{\"HEX\":\"0401000000\"}],\"CONTEXT\":\"card-reader-key\"},"
                + "\"CAPTURE_GRATUITY\":{\"COMMANDS\":[{\"HEX\":\"0405000000\"}]}}}"));
        // The account offers tips on top of the amount; the merchant turns them on in the settings.
        server.getPayments().setPaymentConfig(new org.json.JSONObject("{\"ACCOUNT_TYPE_SELECTION\":false,\"GRATUITY_TYPE\":\"EXTRA_AMOUNT\","
                + "\"GRATUITY_MIN_PA_VERSION\":\"1.0.0\",\"GRATUITY_CURRENCY_EXPONENT\":\"02\"}"));
        // The SDK is initialised before the reader is brought in reach and before the state
        // observer is added, since both go through the SDK's instance.
        ZalsaVelSDK.Instance.init(app, app.getString(com.brarilio.R.string.client_id),
                app.getString(com.brarilio.R.string.redirect_url_scheme) + "://" + app.getString(com.brarilio.R.string.redirect_url_host));
        reader.inReach();
        ZalsaVelSDK.Instance.getUser().getState().addObserver(state -> user = state);
        // Runs the androidx.startup initializers, which Robolectric does not start from the
        // manifest.
        Robolectric.setupContentProvider(InitializationProvider.class);
        page = TerminalPage.open();
        // apploaded passes the tablet id, company and country before any payment call; its answer
        // is not awaited.
        page.call("apploaded", "l1", TerminalPage.json("{'lang':'ua','spot_tablet_id':'1','COMPANY_ID':'cafe','country':'UA',"
                + "'uses_fiscality':false,'isAllowedIntercom':false}"));
    }

    /**
     * Waits for the next screen the page started for a result; a null means none came, and a
     * screen of another class fails the class-name check.
     */
    private ShadowActivity.IntentForResult screen(Class<? extends Activity> type) throws InterruptedException {
        ShadowActivity.IntentForResult started = page.awaitScreen();
        assertNotNull("no " + type.getSimpleName(), started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Polls for up to 30 seconds of wall time; each round advances the main looper by 20 ms of
     * device time and sleeps 10 ms so background threads can move on.
     */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The SDK's loops keep time by the device clock: its reconnects and timeouts come due as it runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** makePayment of [sum] until its payment screen closes, with the page's answer; [meanwhile] acts on the screen. */
    private JSONObject pay(String hash, String sum, java.util.function.Consumer<CardPaymentActivity> meanwhile) throws Exception {
        page.call("makePayment", hash, TerminalPage.json("{" + DEVICE + ",'sum':" + sum + "}"));
        ShadowActivity.IntentForResult payment = screen(CardPaymentActivity.class);
        // setup takes the payment screen through create, start and resume, the state in which its
        // fragments begin the payment.
        ActivityController<CardPaymentActivity> paying = Robolectric.buildActivity(CardPaymentActivity.class, payment.intent).setup();
        meanwhile.accept(paying.get());
        await(() -> paying.get().isFinishing());
        ShadowActivity done = shadowOf(paying.get());
        // The screen's result code and intent go back to the page, which turns them into the
        // answer filed under hash.
        page.screenResult(payment, done.getResultCode(), done.getResultIntent());
        JSONObject answer = page.await(hash);
        assertNotNull(hash + " got no answer", answer);
        return answer;
    }

    /**
     * Lets lambdas, which cannot throw InterruptedException, wait too; an interruption becomes an
     * AssertionError that fails the test.
     */
    private void awaitUnchecked(java.util.function.BooleanSupplier condition) {
        try {
            await(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The reader has shown [text]; the texts are copied first, as the reader may be showing more. */
    private static boolean shown(DatecsReaderEmulator emulator, String text) {
        // Runs of whitespace collapse to one space, so for example "A\n  B" matches "A B".
        return new ArrayList<>(emulator.getDisplayed()).stream().anyMatch(line -> line.replaceAll("\\s+", " ").contains(text));
    }

    /** Cancels the payment on its screen once the screen shows [step], confirming the prompt if one asks. */
    private void cancelAt(CardPaymentActivity screen, Class<? extends Fragment> step) {
        // The back press only cancels once the step's fragment is attached, so this waits for it
        // first.
        awaitUnchecked(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(step::isInstance));
        screen.onBackPressed();
        // Idling the main looper lets the back press show its prompt before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is confirmed; with no prompt the back press alone has
        // cancelled.
        if (prompt instanceof AlertDialog && prompt.isShowing()) ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void declinedCanceledAndCompletedPayments() throws Exception {
        page.call("payTerminalAuth", "a1", TerminalPage.json("{" + DEVICE + "}"));
        ActivityController<OAuthActivity> container = Robolectric.buildActivity(OAuthActivity.class, screen(OAuthActivity.class).intent).setup();
        // The container's next started activity is the browser on the sign-in URL; opening it
        // without following redirects leaves the redirect back to the app in the Location header.
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(container.get()).getNextStartedActivity().getData().toString()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        // Delivering that redirect as a new intent completes sign-in; the loop below waits for the
        // LoggedIn state.
        container.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getHeaderField("Location"))));
        await(() -> user instanceof User.AuthState.LoggedIn);
        DatecsReaderEmulator emulator = reader.emulator;

        // The card can't spend 12.50: the backend declines, the reader tells the card holder, the failure screen is closed.
        server.getPayments().setCardAvailableAmount(1000);
        // The available 1000 is below the 1250 that 12.50 comes to, so the payment is declined and
        // the failure screen's close button is clicked once it exists.
        JSONObject declined = pay("p1", "12.5", screen -> awaitUnchecked(() -> screen.findViewById(R.id.payment_failed_close) != null
                && screen.findViewById(R.id.payment_failed_close).performClick()));
        assertEquals(false, declined.get("success"));
        assertEquals(1L, declined.get("error_code"));
        // A declined payment leaves no record on the backend.
        assertTrue(server.getPayments().getPayments().isEmpty());
        String aborted = RuntimeEnvironment.getApplication().getString(R.string.reader_display_purchase_aborted);
        assertTrue(emulator.getDisplayed().toString(), shown(emulator, aborted));

        // No card comes: the user cancels on the screen and the reader stops waiting for it.
        server.getPayments().setCardAvailableAmount(1_000_000);
        // With no card in reach the payment stays on the present-card step, where it is cancelled.
        emulator.setCardInReach(false);
        // The cancels already sent are counted first, so the later check proves this payment sent
        // one more.
        long cancels = emulator.getReceived().stream().filter(frame -> frame.getCommand() == COMMAND_CANCEL_TX).count();
        JSONObject canceled = pay("p2", "12.5", screen -> cancelAt(screen, PresentCardFragment.class));
        assertEquals("Payment was cancelled", canceled.get("error_text"));
        assertTrue(emulator.getReceived().stream().filter(frame -> frame.getCommand() == COMMAND_CANCEL_TX).count() > cancels);

        // The card comes: the payment completes on the same reader.
        emulator.setCardInReach(true);
        // The card is in reach again and nothing is done on the screen: the payment runs to
        // completion by itself.
        JSONObject answer = pay("p3", "12.5", screen -> { });
        assertEquals(true, answer.get("success"));
        assertEquals(0L, answer.get("error_code"));
        assertEquals("476173******0119", answer.get("pan"));
        // The answer's transId is the key under which the backend filed the payment.
        assertTrue(String.valueOf(answer.get("transId")), server.getPayments().getPayments().containsKey((String) answer.get("transId")));

        // A tapped card: the reader shows the approval, then the payment completes.
        emulator.setTapsCard(true);
        assertEquals(true, pay("p4", "3", screen -> { }).get("success"));
        String approved = RuntimeEnvironment.getApplication().getString(R.string.reader_display_purchase_approved_no_card);
        assertTrue(emulator.getDisplayed().toString(), shown(emulator, approved));

        // Tipping on in the tipping settings (up to 25 %): the reader refuses the card holder's 3.00 on 7.50, asks again, and the payment takes 1.00 more.
        AppCompatActivity settings = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        settings.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TippingSettingFragment.Companion.newInstance("https://example.invalid/tipping")).commitNow();
        await(() -> !settings.findViewById(R.id.tipping_progress).isShown());
        settings.findViewById(R.id.tipping_switch).performClick();
        TippingSettingsStorage storage = TippingSettingsStorage.Companion.create(RuntimeEnvironment.getApplication());
        // The cast holds because the user signed in above and has not signed out; the wait ends
        // once storage has tipping on for that user's UUID.
        await(() -> storage.isTippingEnabled(((User.AuthState.LoggedIn) user).getInfo().getUserUUID()));
        // A 3.00 tip on 7.50 is 40 %, over the 25 % limit, so the reader shows the over-limit
        // prompt; the callback then sets 1.00, about 13 %.
        emulator.setTip(300L);
        String overLimit = RuntimeEnvironment.getApplication().getString(R.string.gratuity_over_limit_title);
        JSONObject tipped = pay("p5", "7.5", screen -> {
            awaitUnchecked(() -> shown(emulator, overLimit));
            emulator.setTip(100L);
        });
        assertEquals(true, tipped.get("success"));
        // 750 of the sum plus 100 of the tip gives the 850 the backend holds for the payment.
        assertEquals(850L, server.getPayments().getPayments().get((String) tipped.get("transId")).getAmount());

        // Configured anew a day on, the reader has no start command for the payment: the payment fails before the card.
        server.getPayments().getReaderConfig().getJSONObject("NAMED_COMMAND_BLOCKS").remove("INIT_TRANSACTION");
        // dayLater makes the reader take the configuration again, now without INIT_TRANSACTION.
        reader.dayLater(RuntimeEnvironment.getApplication());
        JSONObject failed = pay("p6", "5", screen -> awaitUnchecked(() -> screen.findViewById(R.id.payment_failed_close) != null
                && screen.findViewById(R.id.payment_failed_close).performClick()));
        assertEquals(false, failed.get("success"));
        // This failure gets the same error_code 1 as the declined card.
        assertEquals(1L, failed.get("error_code"));

        // The card holder enters no tip: the user cancels at the tip step.
        emulator.setTip(null);
        // With no tip entered the screen stays at the tip step, where cancelAt backs out once
        // TippingFragment is attached.
        JSONObject canceledAtTip = pay("p7", "5", screen -> cancelAt(screen, TippingFragment.class));
        assertEquals("Payment was cancelled", canceledAtTip.get("error_text"));
    }
}
