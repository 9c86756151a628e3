/*
 * Drives a started MainActivity through the JSON actions its page sends to AndroidDriver.action,
 * and checks what reaches the page, which screens start and what is stored. Lines sent to the page
 * collect in the static PageWebView.SENT, which start clears and await polls, while nextStarted
 * polls for a started screen of one class. Screens the app starts are built by hand from their
 * intents and clicked, and their results are handed back with receiveResult. For scanning,
 * BackCamera writes a code's ASCII bytes into the preview frame and BarcodeModule reads them back
 * up to the first zero byte. A string thereby travels from the test through the app's own camera
 * and detector code.
 */
package com.brarilio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;
import com.brarilio.ui.InvoiceActivity;
import com.brarilio.ui.PayOrderActivity;
import com.brarilio.ui.barcode.BarcodeCaptureActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import io.intercom.android.sdk.Intercom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page actions that ActionFactory runs by name and the geolocation, through AndroidDriver.action
 * as the page calls it, on a started MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {PageWebView.class, AppActionsTest.PlayServices.class, AppActionsTest.BackCamera.class,
        AppActionsTest.BarcodeModule.class})
public class AppActionsTest {
    /** Stands for the device's Play Services (Robolectric has none): installed and current. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Always answers SUCCESS, whatever the context.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Stands for the back camera: the camera whose preview runs shows a code, its characters as a frame's grey levels. */
    @Implements(Camera.class)
    public static class BackCamera extends ShadowCamera {
        /**
         * The camera that last started its preview, volatile so the test thread calling show from
         * scan sees the write; null until some camera starts a preview.
         */
        static volatile BackCamera previewing;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            // Recorded after the shadow's own startPreview, so show only becomes reachable once a
            // preview runs.
            previewing = this;
        }

        void show(String code) {
            // Writes into the first callback buffer the app added, and the preview callback is
            // handed that same array.
            byte[] frame = getAddedCallbackBuffers().get(0);
            // Zeroing first leaves a zero right after the code, which is where BarcodeModule stops
            // reading; it also wipes any longer code written earlier.
            Arrays.fill(frame, (byte) 0);
            byte[] text = code.getBytes(StandardCharsets.US_ASCII);
            // A code longer than the buffer makes arraycopy throw.
            System.arraycopy(text, 0, frame, 0, text.length);
            invokePreviewCallback(frame);
        }
    }

    /** Stands for Play Services' barcode module (the library finds none here): reads the code a frame shows, up to its first black level. */
    @Implements(BarcodeDetector.class)
    public static class BarcodeModule {
        @Implementation
        protected SparseArray<Barcode> detect(Frame frame) {
            ByteBuffer grey = frame.getGrayscaleImageData();
            StringBuilder code = new StringBuilder();
            // Reads by absolute index up to the limit, so the buffer's position is left unchanged,
            // and a zero byte ends the code; a frame holding 123 followed by zeros gives 123.
            for (int i = 0; i < grey.limit() && grey.get(i) != 0; i++) code.append((char) grey.get(i));
            SparseArray<Barcode> found = new SparseArray<>();
            // An empty frame, or one whose first byte is zero, yields no barcode.
            if (code.length() == 0) return found;
            Barcode barcode = new Barcode();
            barcode.rawValue = barcode.displayValue = code.toString();
            // Keyed by the value's hash, so one frame yields at most one barcode.
            found.append(barcode.rawValue.hashCode(), barcode);
            return found;
        }
    }

    private MainActivity activity;
    private AndroidDriver driver;

    @Before
    public void start() throws Exception {
        // SENT is static and would otherwise carry earlier tests' lines into await.
        PageWebView.SENT.clear();
        AppTestHost.start();
        // Granted before the activity is built, so the camera and location actions find the
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The object registered on the main web view under the name AndroidDriver; the tests call
        // it directly, as the page would.
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    private static String await(Predicate<String> answer) throws InterruptedException {
        // Polls for up to 5 s, idling the main looper each round so posted work runs, and returns
        // the first sent line the predicate accepts, or null on timeout. A null check therefore
        // waits the full 5 s.
        long deadline = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round rescans every line sent so far, so a line sent before the call also
            // matches.
            for (String line : PageWebView.sent()) if (answer.test(line)) return line;
            Thread.sleep(20);
        }
        return null;
    }

    private Intent nextStarted(Class<?> screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so started screens of other
            // classes are dropped rather than kept for a later call.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Sleeps only when nothing is queued, and an intent for another screen is skipped at
            // once.
            if (started == null) Thread.sleep(20);
            else if (started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    @Test
    public void geolocationFromTheNetworkFixIsReadBack() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        fix.setTime(System.currentTimeMillis());
        // A network fix at 50.45, 30.52, stamped with the current time, delivered by idling before
        // the action asks for it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        driver.action("{\"action\":\"getGeolocation\",\"callbackHash\":\"g1\",\"data\":{}}");
        // The answer is matched by the callbackHash g1 from the request, echoed back as hash.
        String answer = await(l -> l.contains("\"hash\":\"g1\""));
        assertNotNull(answer);
        // The coordinates come back as strings.
        assertTrue(answer, answer.contains("\"lat\":\"50.45\"") && answer.contains("\"lng\":\"30.52\""));
    }

    @Test
    public void showKeyboardShowsTheSoftInput() {
        driver.action("{\"action\":\"show_keyboard\"}");
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void apploadedKeepsTheSettingsAndHidesIntercomUntilShowIntercom() {
        driver.action("{\"action\":\"apploaded\",\"data\":{\"lang\":\"ua\",\"spot_tablet_id\":\"3\",\"COMPANY_ID\":\"shop2\","
                + "\"country\":\"UA\",\"uses_fiscality\":true,\"isAllowedIntercom\":true}}");
        shadowOf(Looper.getMainLooper()).idle();
        String db = driver.getDB();
        // Both the company id and zCounter must appear in the stored settings.
        assertTrue(db, db.contains("shop2") && db.contains("zCounter"));
        // The Intercom user id is the company id shop2 followed by .vendor.example.
        assertEquals("shop2.vendor.example", Intercom.client().getUser().getUserId());
        assertEquals(Intercom.Visibility.GONE, Intercom.client().getLauncherVisibility());
        driver.action("{\"action\":\"showIntercom\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().getLauncherVisibility());
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().getInAppMessageVisibility());
    }

    @Test
    public void apploadedWithoutATabletIdStillRuns() {
        // Sends no spot_tablet_id, uses_fiscality or isAllowedIntercom, yet apploaded must still
        // store the company id.
        driver.action("{\"action\":\"apploaded\",\"data\":{\"lang\":\"ua\",\"COMPANY_ID\":\"shop3\",\"country\":\"UA\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(driver.getDB(), driver.getDB().contains("shop3"));
    }

    @Test
    public void cleanDbWipesTheConfigAndLogsIt() throws Exception {
        // Seeds a config row so the wipe has something to remove; the check below looks for its
        // value shop1.
        driver.execSql("INSERT OR REPLACE INTO table_config VALUES ('account', 'shop1')");
        driver.action("{\"action\":\"clean_db\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(driver.getDB(), driver.getDB().contains("shop1"));
        // The wipe must also write a cleanDB entry to the logs, read back by its type.
        String logs = driver.getLogs("{\"type\":\"cleanDB\"}");
        assertTrue(logs, logs.contains("cleanDB"));
    }

    @Test
    public void payOrderOpensThePaymentScreenAndHandsThePaymentToThePage() throws Exception {
        driver.action("{\"action\":\"pay_order\",\"sum\":100,\"bonuses\":0,\"sum_with_bonuses\":100,\"default_print\":true,"
                + "\"show_fiscal\":false,\"default_fiscal\":false,\"currency\":\"UAH\",\"cashButtons\":[50,200],\"orderId\":\"o1\"}");
        // pay_order starts PayOrderActivity with the order in the intent, and that screen is then
        // built from the same intent.
        Intent started = nextStarted(PayOrderActivity.class);
        assertNotNull(started);

        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, started).setup().get();
        // After BtnY and pay, the page's paymentFinishedHandler must receive cash_amount 200.0,
        // order id o1 and print_receipt true, which follows default_print.
        pay.findViewById(R.id.BtnY).performClick();
        pay.findViewById(R.id.btn_payment_pay).performClick();
        String answer = await(l -> l.startsWith("loadUrl: javascript:app.getPayView().paymentFinishedHandler("));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"cash_amount\":\"200.0\"") && answer.contains("\"orderId\":\"o1\"")
                && answer.contains("\"print_receipt\":true"));
    }

    @Test
    public void payOrderTakesCashAndCardThatMakeTheTotalTogether() throws Exception {
        driver.action("{\"action\":\"pay_order\",\"sum\":0.8,\"bonuses\":0,\"sum_with_bonuses\":0.8,\"default_print\":true,"
                + "\"show_fiscal\":false,\"default_fiscal\":false,\"currency\":\"UAH\",\"cashButtons\":[50,200],\"orderId\":\"o3\"}");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, nextStarted(PayOrderActivity.class)).setup().get();
        ((EditText) pay.findViewById(R.id.et_payment_card)).setText("0.1");
        ((EditText) pay.findViewById(R.id.et_payment_cash)).setText("0.7");
        // As doubles, 0.1 + 0.7 is 0.7999999999999999 rather than 0.8, yet card and cash together
        // must still count as covering the total and enable pay.
        assertTrue(pay.findViewById(R.id.btn_payment_pay).isEnabled());
    }

    @Test
    public void payKeypadKeepsTwoDecimals() throws Exception {
        driver.action("{\"action\":\"pay_order\",\"sum\":100,\"bonuses\":0,\"sum_with_bonuses\":100,\"default_print\":true,"
                + "\"show_fiscal\":false,\"default_fiscal\":false,\"currency\":\"UAH\",\"cashButtons\":[50,200],\"orderId\":\"o4\"}");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, nextStarted(PayOrderActivity.class)).setup().get();
        // Keys 1 . 2 3 4: the third digit after the point is ignored, leaving 1.23.
        for (int key : new int[]{R.id.Btn1, R.id.BtnDot, R.id.Btn2, R.id.Btn3, R.id.Btn4}) pay.findViewById(key).performClick();
        assertEquals("1.23", ((EditText) pay.findViewById(R.id.et_payment_cash)).getText().toString());
    }

    @Test
    public void payOrderWithAnInvoiceHandsTheInvoiceFormsDataToThePage() throws Exception {
        driver.action("{\"action\":\"pay_order\",\"sum\":100,\"bonuses\":0,\"sum_with_bonuses\":100,\"default_print\":true,"
                + "\"show_fiscal\":false,\"default_fiscal\":false,\"currency\":\"PLN\",\"cashButtons\":[50,200],\"orderId\":\"o2\","
                + "\"invoice_data\":{\"enabled\":true,\"name\":\"Firma\",\"address\":\"Rynek 1\",\"nip\":\"123\",\"email\":\"a@b.pl\"}}");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, nextStarted(PayOrderActivity.class)).setup().get();
        ((CompoundButton) pay.findViewById(R.id.switch_payment_invoice)).setChecked(true);
        pay.findViewById(R.id.BtnY).performClick();
        pay.findViewById(R.id.btn_payment_pay).performClick();
        // With the invoice switch on, pay starts InvoiceActivity for a result instead of answering
        // the page at once.
        Intent form = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(InvoiceActivity.class.getName(), form.getComponent().getClassName());

        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, form).setup().get();
        ((EditText) invoice.findViewById(R.id.et_invoice_nip)).setText("5260250274");
        // The NIP typed on the form replaces the 123 from invoice_data, and the page receives it
        // under id.
        invoice.findViewById(R.id.btn_invoice_pay).performClick();
        // Robolectric does not pass a result from one built activity to another, so the form's
        // result code and intent are handed to the payment screen by hand.
        shadowOf(pay).receiveResult(form, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        String answer = await(l -> l.startsWith("loadUrl: javascript:app.getPayView().paymentFinishedHandler("));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"invoice_data\":{\"name\":\"Firma\",\"email\":\"a@b.pl\",\"id\":\"5260250274\",\"address\":\"Rynek 1\"}"));
    }

    /**
     * Opens the scanner screen the app started, as Android does, brings up its surface, holds the code
     * before the camera, and hands the screen's result back to the app once the screen has closed.
     */
    private void scan(Intent started, String code) throws InterruptedException {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing, so the scanner screen has a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<BarcodeCaptureActivity> screen = Robolectric.buildActivity(BarcodeCaptureActivity.class, started).setup();
        // The preview view's first child is the SurfaceView the scanner uses.
        SurfaceView surface = (SurfaceView) ((ViewGroup) screen.get().findViewById(R.id.preview)).getChildAt(0);
        // The fake surface holder never creates a surface on its own, so its callbacks are run by
        // hand; BackCamera.previewing must be set once they return.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        BackCamera.previewing.show(code);
        long deadline = System.currentTimeMillis() + 5_000;
        while (!screen.get().isFinishing() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // The screen is expected to finish by itself once it has read a code, and after 5 s it is
        // taken down regardless. Pause, stop and destroy run before its result is delivered.
        screen.pause().stop().destroy();
        // Delivered to the main activity under the intent it started, so the app treats it as the
        // answer to that request.
        shadowOf(activity).receiveResult(started, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    @Test
    public void scanBarcodePassesOnlyACodeThatMatchesTheRegExp() throws Exception {
        // Sends type 1 and the regExp ^[0-9]+$, and a digits-only code must reach the page through
        // processBarcode.
        driver.action("{\"action\":\"scan_barcode\",\"types\":[1],\"regExp\":\"^[0-9]+$\"}");
        Intent started = nextStarted(BarcodeCaptureActivity.class);
        assertNotNull(started);
        scan(started, "4820000000017");
        assertNotNull(await(l -> l.equals("loadUrl: javascript:app.ScannerDriver.processBarcode('4820000000017');")));

        driver.action("{\"action\":\"scan_barcode\",\"types\":[1],\"regExp\":\"^[0-9]+$\"}");
        // ABC fails ^[0-9]+$, so nothing may reach processBarcode, and the null check waits the
        // whole 5 s.
        scan(nextStarted(BarcodeCaptureActivity.class), "ABC");
        assertNull(await(l -> l.contains("processBarcode('ABC')")));
    }

    @Test
    public void transportScanBarcodeAnswersTheScannedCode() throws Exception {
        // The transport form wraps the request in data and answers through callbackHash b1.
        driver.action("{\"action\":\"scanBarcode\",\"callbackHash\":\"b1\",\"data\":{\"types\":[1],\"regExp\":\"^[0-9]+$\"}}");
        Intent started = nextStarted(BarcodeCaptureActivity.class);
        assertNotNull(started);
        scan(started, "123");
        String answer = await(l -> l.contains("\"hash\":\"b1\""));
        assertNotNull(answer);
        // error_code 0 accompanies the scanned code on success.
        assertTrue(answer, answer.contains("\"barcode\":\"123\"") && answer.contains("\"error_code\":0"));
    }
}
