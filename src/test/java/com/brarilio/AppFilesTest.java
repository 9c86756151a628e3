/*
 * Runs the page's file actions end to end under Robolectric and checks what the page gets back.
 * Each test sends a JSON action through the AndroidDriver JavaScript interface. Where the action
 * needs a user choice, the test plays the system picker or the permission dialog by feeding a
 * result back to the activity. It then polls PageWebView's record of script sent to the page for
 * the answer carrying that call's callbackHash. start() resets that record, starts the local host
 * that receives uploads, grants storage reading and builds MainActivity, so every test begins from
 * the same state.
 */
package com.brarilio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.ingenico.IngenicoService;
import com.brarilio.start.PageWebView;
import com.brarilio.transport.controllers.filePickers.FilePickerController;
import com.brarilio.ui.MainActivity;

import example.apphost.AppHostServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Files for the page: pickAnyFile, readFile, pickSpecificFile, getIngenicoLog through
 * AndroidDriver.action as the page calls them, and the page's own &lt;input type=file&gt;; the
 * picker's result is handed back as the system's file picker would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {PageWebView.class, AppFilesTest.WebViewFileChooser.class})
public class AppFilesTest {
    /** Stands for the WebView engine's reading of a picker result (Robolectric has no engine): the picked Uri, none if cancelled. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class WebViewFileChooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent intent) {
            Uri data = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            return data == null ? null : new Uri[]{data};
        }
    }

    // Kept because the upload test reads back, by key, the bytes the app sent to this host.
    private AppHostServer host;
    private MainActivity activity;
    private AndroidDriver driver;

    @Before
    public void start() throws Exception {
        // SENT is static and outlives a test, so it is cleared here; otherwise an earlier answer
        // with the same hash could match.
        PageWebView.SENT.clear();
        host = AppTestHost.start();
        // Granted up front so readFile can read without asking; the denial test revokes it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the object the activity registered as "AndroidDriver" on its WebView, so calling
        // action on it is the same call the page's JavaScript makes.
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // the start's location permission request
    }

    // Polls for up to 20 seconds. Each round idles the main looper, so work the action thread
    // posted there can deliver its answer to PageWebView. It returns the first recorded line
    // containing "hash":"<hash>", which means hashes must differ within one test. It throws
    // AssertionError on timeout instead of returning null.
    private static String answerTo(String hash) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : PageWebView.sent()) if (line.contains("\"hash\":\"" + hash + "\"")) return line;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + hash);
    }

    /** The picker the app started, once the action's thread has started it. */
    private ShadowActivity.IntentForResult picker() throws InterruptedException {
        // Uses the same idle-and-sleep polling as answerTo and returns the first
        // activity-for-result started. Any such start counts as the picker, which is why start()
        // drains earlier starts first.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(20);
        }
        throw new AssertionError("no picker started");
    }

    @Test
    public void pickAnyFileAnswersThePickedUriOrAnErrorWhenCancelled() throws Exception {
        // The action starts the picker from a thread of its own, so the test polls with picker()
        // rather than reading the started activity once.
        driver.action("{\"action\":\"pickAnyFile\",\"callbackHash\":\"f1\",\"data\":{}}");
        ShadowActivity.IntentForResult started = picker();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // receiveResult hands the result to the activity as if the picker had returned. The Uri
        // comes back inside the JSON answer with each slash escaped as \/, which is why the
        // assertion looks for content:\/\/.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://downloads/public_downloads/7")));
        String answer = answerTo("f1");
        assertTrue(answer, answer.contains("\"error_code\":0") && answer.contains("content:\\/\\/downloads\\/public_downloads\\/7"));

        // The second call is cancelled. RESULT_CANCELED with no data must answer error_code 1.
        driver.action("{\"action\":\"pickAnyFile\",\"callbackHash\":\"f2\",\"data\":{}}");
        shadowOf(activity).receiveResult(picker().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answerTo("f2").contains("\"error_code\":1"));
    }

    @Test
    public void readFileAnswersTheContentsInBase64() throws Exception {
        // getFilesDir gives a real directory here, so the app reads an actual file from disk.
        File file = new File(activity.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "Z-report 12".getBytes(StandardCharsets.UTF_8));
        driver.action("{\"action\":\"readFile\",\"callbackHash\":\"r1\",\"data\":{\"filePath\":\"" + file.getPath() + "\"}}");
        String answer = answerTo("r1");
        // (?s) lets .* cross line breaks, and the greedy prefix picks the last "contents" field in
        // the line. Escaped newlines and \/ are removed so the Base64 text decodes.
        String contents = answer.replaceAll("(?s).*\"contents\":\"([^\"]*)\".*", "$1").replace("\\n", "").replace("\\/", "/");
        assertTrue(answer, answer.contains("\"error_code\":0"));
        assertEquals("Z-report 12", new String(Base64.getDecoder().decode(contents), StandardCharsets.UTF_8));

        // A path that does not exist must answer error_code 2, not 0 with empty contents.
        driver.action("{\"action\":\"readFile\",\"callbackHash\":\"r2\",\"data\":{\"filePath\":\"" + file.getPath() + ".gone\"}}");
        assertTrue(answerTo("r2").contains("\"error_code\":2"));
    }

    @Test
    public void readFileAnswersAnErrorWhenTheStoragePermissionIsDenied() throws Exception {
        // Revoked so that readFile has to ask for permission; the dialog's answer is played below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        driver.action("{\"action\":\"readFile\",\"callbackHash\":\"r3\",\"data\":{\"filePath\":\"report.txt\"}}");
        Intent choice = new Intent("file_permission");
        // Waits up to 500 rounds of 20 ms (10 s) until a receiver for "file_permission" is
        // registered, that is, until the action is waiting for the user's choice. Only then is the
        // denial delivered.
        for (int i = 0; i < 500 && !shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(choice); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Delivers the denial with FilePickerController's request code, as the system dialog
        // would.
        activity.onRequestPermissionsResult(FilePickerController.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(answerTo("r3").contains("\"error_code\":1"));
    }

    /** The key the upload host answered, read from the page's answer. */
    private static String uploadKey(String answer) {
        // Matches "key", then any run of non-word characters such as quotes, colons or
        // backslashes, then 12 characters of lowercase hex or dashes. For example
        // key\":\"0a1b2c3d-4e5f… yields 0a1b2c3d-4e5f.
        Matcher key = Pattern.compile("key\\W+([0-9a-f-]{12})").matcher(answer);
        // Failing here shows the whole answer, so a missing key is easy to see.
        assertTrue(answer, key.find());
        return key.group(1);
    }

    @Test
    public void pickSpecificFileAndTheIngenicoLogAreUploadedAndTheHostsAnswerReachesThePage() throws Exception {
        // pickSpecificFile looks the name up among the app's own files, so the file is written
        // into getFilesDir.
        Files.write(new File(activity.getFilesDir(), "sales.log").toPath(), "sale 1".getBytes(StandardCharsets.UTF_8));
        driver.action("{\"action\":\"pickSpecificFile\",\"callbackHash\":\"s1\",\"data\":{\"fileName\":\"sales.log\"}}");
        String answer = answerTo("s1");
        assertTrue(answer, answer.contains("\"error_code\":0") && answer.contains("sales.log"));
        // host.upload(key) returns the bytes uploaded under that key. This shows the file's
        // contents reached the host, not just its name.
        assertEquals("sale 1", new String(host.upload(uploadKey(answer)), StandardCharsets.UTF_8));

        // The path comes from IngenicoService's own builder, so the log is written exactly where
        // getIngenicoLog reads it.
        Files.write(new File(IngenicoService.Companion.buildLogsFilePath(activity)).toPath(), "pay 5.00".getBytes(StandardCharsets.UTF_8));
        driver.action("{\"action\":\"getIngenicoLog\",\"callbackHash\":\"s2\",\"data\":{}}");
        answer = answerTo("s2");
        assertTrue(answer, answer.contains("ingenico_logs.txt"));
        assertEquals("pay 5.00", new String(host.upload(uploadKey(answer)), StandardCharsets.UTF_8));
    }

    @Test
    public void pickSpecificFileRefusesANameOutsideTheAppsFiles() throws Exception {
        // A name that climbs out of the files directory with ../ must answer error_code 1 with
        // "Invalid file name".
        driver.action("{\"action\":\"pickSpecificFile\",\"callbackHash\":\"s3\",\"data\":{\"fileName\":\"../shared_prefs/x.xml\"}}");
        String answer = answerTo("s3");
        assertTrue(answer, answer.contains("\"error_code\":1") && answer.contains("Invalid file name"));
    }

    @Test
    public void thePagesFileInputGetsThePickedFile() throws Exception {
        // Drives the WebChromeClient directly, as the WebView does when the page's file input is
        // clicked.
        WebView webView = activity.getWebViewMain();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The callback stores whatever array it receives, so picked stays null until a result is
        // handed back.
        ValueCallback<Uri[]> input = picked::set;
        // onShowFileChooser must return true, which takes over the callback. The params say to
        // open a single file of PNG or JPEG type.
        assertTrue(chrome.onShowFileChooser(webView, input, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/png", "image/jpeg"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE); }
        }));
        ShadowActivity.IntentForResult started = picker();
        // The accept types must reach the picker Intent as EXTRA_MIME_TYPES, in the same order.
        assertArrayEquals(new String[]{"image/png", "image/jpeg"}, started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri photo = Uri.parse("content://media/external/images/media/3");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Idling runs the activity's result handling, which goes through the parseResult shadow
        // above and then calls the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(picked.get());
        assertArrayEquals(new Uri[]{photo}, picked.get());
    }
}
