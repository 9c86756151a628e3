/*
 * Hosts the POS web app in a WebView owned by the application object, alongside a second WebView
 * used for printing. onCreate builds the immersive full-screen UI, attaches both WebViews, creates
 * the controllers handler and multicast receiver, then loads the site: through LoadAsyncTask when
 * online, or through a small redirect page when offline. onStart and onStop register and
 * unregister Bluetooth updates, the broadcast receiver and the controller listeners as a pair.
 * Activity results and permission answers are routed by request code to the barcode scanner, the
 * supplies screen, the file pickers or, as a broadcast, to the controllers.
 */
package com.brarilio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarilio.MainApplication;
import com.brarilio.R;
import com.brarilio.helpers.AndroidDriver;
import com.brarilio.helpers.HostSettings;
import com.brarilio.helpers.LoadAsyncTask;
import com.brarilio.helpers.ValuesHelper;
import com.brarilio.helpers.WebViewHelper;
import com.brarilio.helpers.database.DatabaseHandler;
import com.brarilio.network.MulticastReceiver;
import com.brarilio.transport.Transport;
import com.brarilio.transport.controllers.ControllersHandler;
import com.brarilio.transport.controllers.bluetooth.BluetoothHelper;
import com.brarilio.transport.controllers.filePickers.FileGetterController;
import com.brarilio.transport.controllers.filePickers.FilePickerController;
import com.brarilio.transport.controllers.printers.BitmapHelper;
import com.brarilio.transport.controllers.terminals.minipos.MiniPosLifecycleObserver;
import com.brarilio.ui.barcode.BarcodeCaptureActivity;
import com.brarilio.ui.barcode.BarcodeData;
import com.brarilio.util.hardwarebinders.HardwareBinder;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private static final int FINE_LOCATION_REQUEST_CODE = 42;
    private static final int CAMERA_REQUEST_CODE = 123;
    private static final int SUPPLIES_REQUEST_CODE = 102;
    /**
     * Layout flags keep content laid out as if the bars were hidden, so it does not shift when
     * they appear; the hide and sticky immersive flags keep navigation and status bars out of
     * view.
     */
    private static final int VIEW_VISIBILITY =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Cached table names from the database, read in initialize and refreshed only by
     * updateDbTables.
     */
    private ArrayList<String> dbTables;
    /**
     * Set in onSaveInstanceState. loadView returns early when the restored bundle carries it, so a
     * recreated activity does not reload the page in the application-owned WebView.
     */
    protected static final String IS_RECREATE_FLAG = "recreate";
    private WebView mWebViewHidden;
    private RelativeLayout mMainLayout;
    private WebView mWebViewMain;
    /**
     * Static handle returned by getActivity and used by getContext; it is overwritten by each
     * initialize call.
     */
    private static MainActivity sMainActivity;
    protected MulticastReceiver mReceiver;
    public ControllersHandler controllersHandler;

    private String mainDomainUrl = HostSettings.domain("brarilio.com/pos");
    /**
     * Built once from the initial mainDomainUrl. Changing mainDomainUrl later through
     * setMainDomainUrl does not rebuild this value; setDefaultUrl must be called for that.
     */
    private String defaultUrl = HostSettings.scheme() + mainDomainUrl;


    /**
     * Kept so that onRequestPermissionsResult can start the scanner once camera permission is
     * granted.
     */
    private BarcodeData barcodeData = null;

    /**
     * UDP messages delivered to mReceiver are passed to WebViewHelper.processFASPRequest.
     */
    private MulticastReceiver.UdpMessageListener messageListener = WebViewHelper::processFASPRequest;
    /**
     * Kept so onStop can cancel a load that has not finished.
     */
    private LoadAsyncTask loadTask = null;

    //We use this object to handle events related to file picking (like calling, canceling, etc.)
    private CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient(this);

    /**
     * Kept so onDestroy can remove location updates if the first fix never arrived.
     */
    private LocationListener locationListener = null;

    /**
     * initDB runs before DatabaseHandler is asked for the table list. The controllers handler is
     * bound to the application's tube, and the static activity handle is set here, so getActivity
     * and getContext return this instance only after this call.
     */
    private void initialize() {
        MainApplication app = (MainApplication) getApplication();
        app.initDB();
        this.controllersHandler = new ControllersHandler(this, app.getTube());
        this.mReceiver = new MulticastReceiver();
        mReceiver.setListener(this.messageListener);
        MainActivity.sMainActivity = this;
        this.dbTables = DatabaseHandler.getInstance().getAllTables();
    }

    /**
     * The online check answers through a callback, so its result is moved to the UI thread before
     * the WebView is touched. The view is skipped when no main WebView is attached.
     */
    protected void loadView(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(IS_RECREATE_FLAG, false)) {
            return;
        }
        WebViewHelper.isOnline(this, (Boolean isOnline) -> {
            runOnUiThread(() -> {
                        Log.d("WW_LOAD", "IS ONLINE "+isOnline);

                if (this.getWebViewMain() == null) return;
                if (isOnline) {
                    this.loadTask = new LoadAsyncTask();
                    this.loadTask.execute(this);
                } else {
                    loadFromCache();
                }
            });
        });
    }

    //using crutches for help to destroy activity

    private void clearActivity() {
        try {
            Log.i("MainActivity", "Destroying main view");
            ((RelativeLayout) mWebViewMain.getParent()).removeAllViews();
            mWebViewMain.removeJavascriptInterface("AndroidDriver");
        } catch (Exception e){
            Log.i("MainActivity", "Caught exception of HUAWEI not initiating views exception");
        }
    }

    /**
     * The WebViews outlive the activity, and adding a view that still has a parent throws
     * IllegalStateException. In that case addViewsToLayout detaches them with clearActivity and
     * retries.
     */
    private void setWebViews(){
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewMain.setWebChromeClient(customWebChromeClient);
        mMainLayout.addView(mWebViewMain, mParams);
        mMainLayout.addView(mWebViewHidden, mParams);
        Log.i("MainActivity","WebView setup successful");
    }

    private void addViewsToLayout(){

        mMainLayout = findViewById(R.id.relativeLayoutMain);
        MainApplication app = (MainApplication) getApplication();

        // The WebViews are created only once per application. A recreated activity reuses the
        // existing ones instead of building new ones.
        if (!app.getViewsAreInitialized()){
            app.initialize(mMainLayout,this);
        }

        mWebViewMain = app.getMainWebView();
        mWebViewHidden = app.getPrintingWebView();

        // The first attempt fails when the WebViews are still attached to a previous activity's
        // layout. clearActivity detaches them, and the second call then succeeds.
        try{
            setWebViews();
        } catch (Exception e){
            Log.i("MainActivity","WebView setup err: "+e.getMessage()+" "+e.toString());
            clearActivity();
            setWebViews();
        }

        // The bridge name matches the one removed in clearActivity, so each activity registers a
        // fresh AndroidDriver bound to itself.
        this.mWebViewMain.addJavascriptInterface(new AndroidDriver(this), "AndroidDriver");
    }


    private void addLifecycleObservers(){
        //here we can add all lifecycle observers for the activity
        this.getLifecycle().addObserver(
                new MiniPosLifecycleObserver(this)
        );


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets WebView draw the whole document, not just the visible part, which capturing full
        // pages needs. This is skipped when isRoboUnitTest is true.
        if (!MainApplication.isRoboUnitTest()) WebView.enableSlowWholeDocumentDraw();
        StrictMode.ThreadPolicy.Builder policy = new StrictMode.ThreadPolicy.Builder().permitAll();
        if (policy != null) StrictMode.setThreadPolicy(policy.build());
        // The window and layout must exist before addViewsToLayout finds relativeLayoutMain.
        // initialize must run before loadView.
        UiChangeListener();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        addViewsToLayout();
        initialize();
        loadView(savedInstanceState);

        // Location search starts at once only if permission is already held. Otherwise the request
        // answer starts it in onRequestPermissionsResult.
        if (this.askForPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, FINE_LOCATION_REQUEST_CODE))
            this.startLocationSearch();
        addLifecycleObservers();
    }

    public ArrayList<String> getDbTables() {
        return this.dbTables;
    }
    public void updateDbTables() {
        this.dbTables = DatabaseHandler.getInstance().getAllTables();
    }

    @Override
    protected void onStart() {
        // Every registration here is undone in onStop. unregisterReceiver throws if mReceiver was
        // not registered, so the two methods must stay paired.
        BluetoothHelper.Companion.subscribeOnBluetoothUpdates(this);
        setupBroadcastReceiver();
        this.controllersHandler.startListeners();
        super.onStart();
    }

    @Override
    protected void onStop() {
        BluetoothHelper.Companion.unsubscribeFromBluetoothUpdates(this);
        unregisterReceiver(mReceiver);
        this.controllersHandler.stopListeners();
        // Transports still marked in progress are dropped when the activity stops.
        Transport.Companion.getInProgress().clear();
        try {
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
                loadTask.cancel(true);
        } catch (Exception e){
            e.printStackTrace();
            Log.d("MAIN_ACT", "Cannot stop load task: "+e.getMessage());
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Tells loadView, after recreation, that the page is already loaded.
        outState.putBoolean(IS_RECREATE_FLAG, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops updates that are still pending, so the listener does not outlive the activity.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }

        this.clearActivity();
    }

    /**
     * Uses the instance stored by the latest initialize call.
     */
    public static Context getContext() {
        return MainActivity.sMainActivity.getApplicationContext();
    }

    public static MainActivity getActivity() {
        return MainActivity.sMainActivity;
    }

    public WebView getWebViewMain() {
        return mWebViewMain;
    }

    public BitmapHelper getBitmapHelper() {
        return ((MainApplication) getApplication()).getBitmapHelper();
    }

    // start scanner in Activity
    public void startScanner(BarcodeData barcodeData) {
        this.barcodeData = barcodeData;
        if (this.askForPermission(android.Manifest.permission.CAMERA, CAMERA_REQUEST_CODE)) {
            if (this.barcodeData != null)
                this.initScanner(barcodeData);
        }
    }

    public void setMainDomainUrl(String url) {
        this.mainDomainUrl = url;
    }

    public void setDefaultUrl(String url) {
        this.defaultUrl = url;
    }

    /**
     * The request code comes from barcodeData. onActivityResult treats the result as a scan only
     * when that code equals BarcodeData.BARCODE_REQUEST_CODE.
     */
    private void initScanner(BarcodeData barcodeData) {
        Intent intent = new Intent(MainActivity.getContext(), BarcodeCaptureActivity.class);
        intent.putExtra("BarcodeData", barcodeData);
        startActivityForResult(intent, barcodeData.getRequestCode());
    }

    private void startLocationSearch() {
        final LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || locationManager == null) {
            return;
        }
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 1000, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    DatabaseHandler.getInstance().setConfigValue("lat", String.valueOf(location.getLatitude()));
                    DatabaseHandler.getInstance().setConfigValue("lng", String.valueOf(location.getLongitude()));
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            });
    }

    /**
     * A page whose script sets location.href to defaultUrl. It is loaded with loadData when
     * offline, so the WebView still navigates to the site.
     */
    protected String getHtmlForCache() {
        return "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><head>" +
                "<script type=\"text/javascript\">" +
                "location.href='" + this.defaultUrl + "';" +
                "</script>" +
                "</head>" +
                "<body></body></html>";
    }

    private void loadFromCache() {
        this.getWebViewMain().loadData(this.getHtmlForCache(), "text/html", "utf-8");
    }

    private void UiChangeListener() {
        Window window = getWindow();

        if (window == null) {
            return;
        }

        final View decorView = window.getDecorView();

        decorView.setSystemUiVisibility(VIEW_VISIBILITY);

        // Reapplies the flags whenever the system changes bar visibility, for example after a
        // swipe or a dialog, keeping the screen immersive.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> decorView.setSystemUiVisibility(VIEW_VISIBILITY));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus after a dialog or another app can leave the bars visible, so the flags
        // are applied again.
        if (hasFocus) {
            UiChangeListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads language strings on every resume so a language change made elsewhere takes
        // effect.
        ValuesHelper.INSTANCE.reloadLang(this);
        UiChangeListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {


        // File-picker codes are handled before the null-intent check. A cancelled picker returns
        // no intent but still needs an answer: here a null uri, and for the chrome client the
        // result code.
        if (requestCode == FileGetterController.PICK_FILE_REQUEST_CODE){
            String uri = (intent != null) ? intent.getDataString() : null;
            FileGetterController.Companion.sendAnswer(uri, this);
            return;
        }

        if (requestCode == CustomWebChromeClient.RC_PICK_FILE) {
            customWebChromeClient.processFilePickerResult(resultCode, intent);
            return;
        }

        if (intent == null) {
            return;
        }
        // A scan reaches the page only if barcodeData.checkBarcode accepts the barcode returned.
        if (requestCode == BarcodeData.BARCODE_REQUEST_CODE && resultCode == RESULT_OK) {
            String barcode = intent.getExtras().getString("Barcode");
            BarcodeData barcodeData = intent.getParcelableExtra("BarcodeData");
            if (barcode != null && barcodeData.checkBarcode(barcode)) {
                WebViewHelper.runJsFunction(barcode);
            }
        } else if(requestCode == SUPPLIES_REQUEST_CODE && resultCode == RESULT_OK) {
            WebViewHelper.runJsFunctionSupply(intent.getStringExtra(SupplyActivity.SUPPLIES_EXTRA));
        } else {
            // Any other result is rebroadcast inside this package as "Controller Action", with the
            // request code in the "code" extra, so controllers can pick it up.
            intent.setAction("Controller Action");
            intent.setPackage(getPackageName());
            intent.putExtra("code", requestCode);
            this.sendBroadcast(intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts a request and
     * returns false, and the follow-up happens in onRequestPermissionsResult under the given code.
     */
    public boolean askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Requests only the permissions still missing. For example, with three permissions of which
     * one is missing, it requests that one and returns false; it returns true only when none are
     * missing.
     */
    public boolean askForPermissions(Integer requestCode, String... permissions) {
        ArrayList<String> neededPermissions = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(p);
            }
        }
        if (neededPermissions.size() != 0) {
            ActivityCompat.requestPermissions(
                    this,
                    neededPermissions.toArray(new String[]{}),
                    requestCode
            );
        }
        return neededPermissions.size() == 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays come back when the request is interrupted. Only the first permission is
        // checked, and it is re-read with checkSelfPermission rather than taken from grantResults.
        if (permissions.length == 0) return;
        boolean isPermitted = ActivityCompat.checkSelfPermission(
                this,
                permissions[0]
        ) == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (isPermitted && this.barcodeData != null) this.initScanner(this.barcodeData);
                break;
            case FINE_LOCATION_REQUEST_CODE:
                if (isPermitted) startLocationSearch();
                break;

            // The file picker controller is told the outcome whether the permission was granted or
            // refused.
            case FilePickerController.PERMISSION_REQUEST_CODE:
                FilePickerController.Companion.notifyActionReceiver(isPermitted, this);

        }
    }


    protected void setupBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("com.brarilio.android.ON_MESSAGE");
        // From API 26 on, the overload with an export flag is used; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * The result arrives in onActivityResult under SUPPLIES_REQUEST_CODE and is passed to the page
     * with runJsFunctionSupply.
     */
    public void startSuppliesActivityForResult(Intent intent) {
        startActivityForResult(intent, SUPPLIES_REQUEST_CODE);
    }

    public HardwareBinder getHardwareBinder() {
        return ((MainApplication) getApplication()).getHardwareBinder();
    }
}
