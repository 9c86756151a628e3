/*
 * Drives a Bluetooth card pinpad and a receipt printer for card payments, and talks to a REST
 * service through Retrofit. Builder.build() runs the private constructor, which stores the
 * instance that getInstance() returns. connectToPinpad opens the link and binds the pinpad serial
 * with the server, then startTransaction stores the amount and runs initPinpad, which either
 * installs pending config and firmware updates or posts a sticky PINPAD_INIT_SUCCESS event that
 * starts the EMV flow. That flow runs on an Rx io thread, waits on mSyncRoot for the pinpad's
 * finish callback and posts TRANSACTION_FINISH, which onEventMainThread turns into listener calls
 * on the main thread.
 */
package ua.tallerex.dio.minipos;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.datecs.barcode.Barcode;
import com.datecs.emsr.EMSR;
import com.datecs.pinpad.DeviceInfo;
import com.datecs.pinpad.EMV2Info;
import com.datecs.pinpad.HardwareInfo;
import com.datecs.pinpad.Pinpad;
import com.datecs.pinpad.PinpadException;
import com.datecs.printer.Printer;
import com.datecs.printer.ProtocolAdapter;
import com.datecs.tlv.BerTlv;
import com.datecs.tlv.Tag;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ua.tallerex.dio.minipos.connectivity.AbstractConnector;
import ua.tallerex.dio.minipos.connectivity.BluetoothLeConnector;
import ua.tallerex.dio.minipos.connectivity.BluetoothSppConnector;
import ua.tallerex.dio.minipos.db.UpdateVersion;
import ua.tallerex.dio.minipos.events.BusEvent;
import ua.tallerex.dio.minipos.events.BusEventType;
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosPrinterListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosServiceErrorListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosTransactionListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener;
import ua.tallerex.dio.minipos.models.BindResponse;
import ua.tallerex.dio.minipos.models.Transaction;
import ua.tallerex.dio.minipos.models.TransactionData;
import ua.tallerex.dio.minipos.models.UpdatesResponse;
import ua.tallerex.dio.minipos.net.IMposService;
import ua.tallerex.dio.minipos.net.MposRestService;
import ua.tallerex.dio.minipos.net.MposRestServiceImpl;
import ua.tallerex.dio.minipos.net.Result;
import ua.tallerex.dio.minipos.net.interceptor.AcceptLanguageInterceptor;
import ua.tallerex.dio.minipos.net.interceptor.AddCookiesInterceptor;
import ua.tallerex.dio.minipos.pinpad.PinpadInfo;
import ua.tallerex.dio.minipos.pinpad.PinpadManager;
import ua.tallerex.dio.minipos.pinpad.PinpadUtils;
import ua.tallerex.dio.minipos.printer.PrinterManager;
import ua.tallerex.dio.minipos.updateconfig.MiniPosInitResult;
import ua.tallerex.dio.minipos.updateconfig.UpdateConfigHelper;
import ua.tallerex.dio.minipos.utils.Utils;

/**
 * Implements UpdateConfigHelper.UpdateConfigListener so that the helper created in the constructor
 * can report download progress and completion back here. Completion re-enters initPinpad, which
 * then moves on to loading the downloaded files onto the pinpad.
 */
public class MiniPosManager implements UpdateConfigHelper.UpdateConfigListener {

    public static final String TAG = MiniPosManager.class.getSimpleName();

    /**
     * Battery threshold in the pinpad's capacity units, compared with a strict greater-than in
     * initPinpad: a capacity of 30 still gets the low-charge callback, and 31 starts loadUpdates.
     */
    public static final int MIN_CAPACITY_FOR_UPDATE = 30;

    private static final int TMK_KEY_INDEX = 0;
    /**
     * Key slot given to dukptGenerateKeyOnline when the card asks for an online PIN, so the KSN
     * and the PIN block come from the same slot.
     */
    private static final int PIN_KEY_INDEX = 0;
    private static final int TR31_MASTER_KEY_INDEX = 1;
    /**
     * Key slot used by every emv2GetTagsEncrypted call and by the 3DES encryption of the location
     * string in the online request.
     */
    private static final int DATA_KEY_INDEX = 11;

    /**
     * Step markers fed through Observable.fromArray in loadUpdates; configUpdate returns
     * LOAD_CONFIG and loadFmApp returns LOAD_FW_APP, so the finished list holds one marker per
     * step.
     */
    private static final String LOAD_CONFIG = "load_config";
    private static final String LOAD_FW_APP = "load_fm_app";

    public static final String DIO_PRIVATBANK_URL = "https://pos-service.example";
    public static final String DIO_TEST_URL = "http://pos-test.example";

    /**
     * Milliseconds; emv2StartTransaction receives DEFAULT_TIMEOUT / 1000, which is 30 with the
     * current value.
     */
    private static int DEFAULT_TIMEOUT = 30 * 1000;
    /**
     * Assigned inside the constructor, so each Builder.build() replaces the instance that
     * getInstance() hands out.
     */
    private static MiniPosManager INSTANCE;


    private Context context;
    private Gson gson;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private MposRestService mposRestService;

    /**
     * Carries the running count of items loaded onto the pinpad during loadUpdates. The count is
     * bumped on the io thread by configUpdate and loadFmApp, and the subscriber made in
     * loadUpdates turns each value into a progress text.
     */
    private final PublishSubject<Integer> counterLoadUpdatesPublisher = PublishSubject.create();

    //for subscription rx
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds only the subscription made by the private initPinpad, which clears it first so at most
     * one pinpad initialisation is observed at a time.
     */
    private final CompositeDisposable initDisposable = new CompositeDisposable();
    /**
     * Holds the single subscriber to counterLoadUpdatesPublisher; loadUpdates clears it before
     * subscribing again, so repeated update runs do not stack progress callbacks.
     */
    private final CompositeDisposable counterLoadUpdatesDisposable = new CompositeDisposable();

    private final AppExecutors appExecutors;

    /**
     * Monitor shared by the io thread waiting in startTransaction() and the pinpad callbacks
     * onTransactionFinish and the chip-restart branch of onOnlineAuthorisationRequest. Those
     * callbacks notify it after writing finish data or setting the restart flag.
     */
    private final Object mSyncRoot = new Object();
    /**
     * Set by startTransaction(amount, purpose) and read later by the no-argument startTransaction.
     * That later run is triggered by PINPAD_INIT_SUCCESS or by a delayed restart, so the values
     * must outlive the call that supplied them.
     */
    private Double mAmount;
    private String mPurpose;

    private UpdateConfigHelper updateConfigHelper;
    /**
     * Reset to false by initPinpad and set to true by a successful loadUpdates before it releases
     * the pinpad. The release listener checks it, so a release caused by an update is not reported
     * as onDeviceRelease.
     */
    private boolean isPinpadUpdated;
    /**
     * Running count of items loaded in the current loadUpdates run; it is reset to 0 there and
     * incremented once per config block or firmware image sent to the pinpad.
     */
    private int counter;
    /**
     * True while loadUpdates' Rx chain is subscribed, or after onDownloadUpdatesSuccess has
     * started an initPinpad. onDownloadUpdatesSuccess checks it so that a second completion does
     * not start another initialisation.
     */
    private boolean isUpdatesProcess;

    /**
     * Listener fields are written by the setters and by startPrint, and read from background
     * callbacks; most calls on them are posted to the main thread through appExecutors.
     */
    private MiniPosServiceErrorListener miniPosServiceErrorListener;
    private MiniPosTransactionListener miniPosTransactionListener;
    private MiniPosConnectionListener pinpadConnectionListener;
    private MiniPosConnectionListener printerConnectionListener;
    private MiniPosUpdateListener miniPosUpdateListener;
    private MiniPosPrinterListener printerListener;

    /**
     * Supplied by Builder.build(); getLastLocation uses it to refresh the location that
     * getLocationStr later reads back from PreferenceProvider.
     */
    private FusedLocationProviderClient fusedLocationClient;


    /**
     * Takes builders rather than built objects so the OkHttp client and Retrofit instance are
     * assembled here. The base URL comes from PreferenceProvider.getServiceUrl, falling back to
     * the service URL constant given as default.
     */
    private MiniPosManager(Context context,
                           Gson gson,
                           OkHttpClient.Builder okHttpBuilder,
                           Retrofit.Builder retrofit,
                           FusedLocationProviderClient fusedLocationProviderClient,
                           String localDwldUrl,
                           long expiredDownloadTimeMinutes) {
        this.context = context;
        this.gson = gson;
        // Built once and shared: the same client is handed to Retrofit, so the cookie, logging and
        // language interceptors added in Builder.build() apply to every service call.
        this.okHttpClient = okHttpBuilder.build();

        // Joda-Time on Android needs this init before time zones are looked up, which getPacketID
        // does through DateTimeZone.forID.
        JodaTimeAndroid.init(context);

        // The Gson instance here carries the date format set in Builder.build(), so response dates
        // are parsed with that pattern.
        this.retrofit = retrofit
                .baseUrl(PreferenceProvider.getServiceUrl(context, DIO_PRIVATBANK_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        this.mposRestService = new MposRestServiceImpl(context, this.retrofit, this.retrofit.create(IMposService.class));
        this.appExecutors = new AppExecutors();
        // Publishing the instance before UpdateConfigHelper is created lets the setters' INSTANCE
        // checks pass for the rest of the object's life.
        INSTANCE = this;
        updateConfigHelper = new UpdateConfigHelper(context, localDwldUrl, expiredDownloadTimeMinutes, this);
        isPinpadUpdated = false;
        fusedLocationClient = fusedLocationProviderClient;
    }

    /**
     * Throws IllegalStateException until some Builder.build() has run the constructor; after that
     * it returns the most recently built manager.
     */
    public static MiniPosManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()");
        }
        return INSTANCE;
    }

    /**
     * The token is kept by the Builder and later handed to AddCookiesInterceptor in build();
     * nothing is created until build() is called.
     */
    public static Builder builder(Context context, String token) {
        return new Builder(context, token);
    }


    /**
     * The listener receives onUnauthorized for error code 401 and onError otherwise, from bind,
     * versions, reverse and the RESPONSE_ERROR event. When it is null those errors are only
     * logged.
     */
    public void setServiceErrorListener(MiniPosServiceErrorListener serviceErrorListener) {
        if (INSTANCE == null) {
            throw new IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()");
        }
        miniPosServiceErrorListener = serviceErrorListener;
    }

    private void setPinpadConnectionListener(MiniPosConnectionListener connectionListener) {
        if (INSTANCE == null) {
            throw new IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()");
        }
        pinpadConnectionListener = connectionListener;
    }

    private void setPinpadUpdateListener(MiniPosUpdateListener updateListener) {
        if (INSTANCE == null) {
            throw new IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()");
        }
        miniPosUpdateListener = updateListener;
    }

    public MiniPosConnectionListener getPinpadConnectionListener() {
        return pinpadConnectionListener;
    }

    private void setPrinterConnectionListener(MiniPosConnectionListener connectionListener) {
        if (INSTANCE == null) {
            throw new IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()");
        }
        printerConnectionListener = connectionListener;
    }

    public MiniPosConnectionListener getPrinterConnectionListener() {
        return printerConnectionListener;
    }

    private void setTransactionListener(MiniPosTransactionListener transactionListener) {
        if (INSTANCE == null) {
            throw new IllegalStateException("Перед использованием MiniPosManager необходимо его инициализировать вызвав builder()");
        }
        miniPosTransactionListener = transactionListener;
    }

    /**
     * Runs the whole connect sequence on an Rx io thread, and reports to the listener on the main
     * thread. A failed connect gives onConnectionFailed, a failure after connecting gives
     * onDeviceRelease, and success gives onConnectionSuccess with the pinpad serial.
     * onConnectionSuccess is also reported when the server refuses the binding; startTransaction
     * checks PinpadManager.isAllowed later.
     */
    public void connectToPinpad(BluetoothAdapter adapter, BluetoothDevice device, final MiniPosConnectionListener connectionListener) {
        final AbstractConnector connector = getConnector(adapter, device);

        Completable completable = Completable.fromAction(() -> {
            try {
                // A failure here means no link was opened, so nothing is closed or released before
                // reporting onConnectionFailed.
                connector.connect();
            } catch (Exception e) {
                if (connectionListener != null) {
                    appExecutors.mainThread().execute(() -> {
                        connectionListener.onConnectionFailed();
                    });
                }
                return;
            }

            try {
                // PinpadManager must be initialised with the connector before getDeviceInfo can
                // supply the serial used for binding.
                PinpadManager.instance.init(connector);

                String serial = PinpadManager.instance.getDeviceInfo().getDeviceSerialNumber();
                // A blocking server call on this io thread. Any false result, whether refused,
                // failed or not successful, is stored as not allowed.
                boolean allowed = bind(serial);
                PinpadManager.instance.setAllowed(allowed);

                // Version checks run only for a bound pinpad. recovery=false makes getPinpadInfo
                // also read firmware, application and EMV config versions, which versions() sends
                // to the server.
                if (allowed) {
                    PinpadInfo pinpadInfo = getPinpadInfo(PinpadManager.instance.pinpad(), false);
                    UpdatesResponse updatesResponse = versions(pinpadInfo);
                    // A null or unsuccessful response leaves the stored update records as they
                    // were; a successful response with an empty or missing version list clears
                    // them.
                    if (updatesResponse != null && updatesResponse.isSuccess()) {
                        if (updatesResponse.getVersions() != null && !updatesResponse.getVersions().isEmpty()) {
                            updateConfigHelper.setUpdatesVersion(pinpadInfo, updatesResponse.getVersions());

                        } else {
                            updateConfigHelper.clearUpdatesVersion();
                        }
                    }
                }


            } catch (Exception e) {
                // Any exception after connecting, including from bind or the version lookup,
                // closes the link and releases the manager, so a half-initialised pinpad is never
                // reported as connected.
                try {
                    connector.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                PinpadManager.instance.release();

                if (connectionListener != null) {
                    appExecutors.mainThread().execute(() -> {
                        connectionListener.onDeviceRelease();
                    });
                }
                Log.d(TAG, "Pinpad error:" + e.getMessage() + " [paired=" + (device.getBondState() == BluetoothDevice.BOND_BONDED) + "]");
                return;
            }

            if (connectionListener != null) {
                appExecutors.mainThread().execute(
                        () -> connectionListener.onConnectionSuccess(PinpadManager.instance.getDeviceInfo().getDeviceSerialNumber()));
            }
        });

        // The subscribe callback is empty because all outcomes are reported from inside the
        // action; the subscription is kept so pinpadUnsubscribe or dispose can clear it.
        compositeDisposable.add(completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                }));
    }

    /**
     * Same shape as connectToPinpad without server binding. Success reports the serial read
     * through the printer's EMSR, and any init failure closes the connector, releases the manager
     * and reports onDeviceRelease.
     */
    public void connectToPrinter(BluetoothAdapter adapter, BluetoothDevice device, final MiniPosConnectionListener connectionListener) {
        final AbstractConnector connector = getConnector(adapter, device);
        Completable completable = Completable.fromAction(() -> {
            try {
                connector.connect();
            } catch (Exception e) {
                if (connectionListener != null) {
                    appExecutors.mainThread().execute(
                            () -> connectionListener.onConnectionFailed());
                }
                return;
            }

            try {
                PrinterManager.instance.init(connector);
            } catch (Exception e) {
                try {
                    connector.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                PrinterManager.instance.release();

                if (connectionListener != null) {
                    appExecutors.mainThread().execute(
                            () -> connectionListener.onDeviceRelease());
                }

                Log.d(TAG, "Printer error:" + e.getMessage() + " [paired=" + (device.getBondState() == BluetoothDevice.BOND_BONDED) + "]");
                return;
            }

            if (connectionListener != null) {
                appExecutors.mainThread().execute(
                        () -> connectionListener.onConnectionSuccess(getPrinterSerial()));
            }

        });

        compositeDisposable.add(completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                }));
    }

    /**
     * Returns an empty string when the printer manager has no EMSR or reading its information
     * throws IOException, so callers always get a non-null serial.
     */
    private String getPrinterSerial() {
        PrinterManager.instance.getEMSR();
        String serialPrinter = "";
        EMSR emsr = PrinterManager.instance.getEMSR();
        if (emsr != null) {
            try {
                serialPrinter = emsr.getInformation().serial;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return serialPrinter;
    }


    /**
     * Only DEVICE_TYPE_LE devices get the LE connector; classic, dual-mode and unknown types all
     * fall back to the SPP connector.
     */
    private AbstractConnector getConnector(BluetoothAdapter adapter, BluetoothDevice device) {
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return new BluetoothLeConnector(context, adapter, device);
        }
        return new BluetoothSppConnector(context, adapter, device);
    }


    /**
     * Sticky registration delivers events posted before registering, such as a PINPAD_INIT_SUCCESS
     * already posted by initPinpad, and the isRegistered check avoids registering twice.
     */
    public void pinpadSubscribe() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * Besides leaving the EventBus, this disposes every subscription held in compositeDisposable:
     * connect, pinpad, print and update chains.
     */
    public void pinpadUnsubscribe() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        compositeDisposable.clear();
    }

    //очистка для подписки и использования Disposable
    public void dispose() {
        // Clears all three containers, so it also drops the init observer and the update-progress
        // subscriber that pinpadUnsubscribe leaves alone.
        compositeDisposable.clear();
        initDisposable.clear();
        counterLoadUpdatesDisposable.clear();
    }

    /**
     * The connection listener set by initPrinter is removed first, so it no longer forwards
     * anything to printerConnectionListener once the printer is closed.
     */
    public void printerUnsubsribe() {
        if (PrinterManager.instance.getPrinter() != null) {
            PrinterManager.instance.getPrinter().setConnectionListener(null);
        }
        PrinterManager.instance.close();
    }


    /**
     * EventBus calls this on the main thread for each BusEvent while this object is registered. It
     * routes pinpad init results, EMV display messages, restarts, transaction results and server
     * errors to the listeners.
     */
    public void onEventMainThread(BusEvent event) {
        // Most BusEvents are posted sticky, so removing the event here stops it from being
        // delivered again the next time registerSticky runs in pinpadSubscribe or initPinpad.
        EventBus.getDefault().removeStickyEvent(event);
        switch (event.getEvent()) {
            case PINPAD_EXCEPTION:
                Log.d(TAG, "onEventMainThread PINPAD_EXCEPTION:");
                break;
            case PINPAD_INIT_SUCCESS:
                Log.d(TAG, "onEventMainThread PINPAD_INIT_SUCCESS:");
                // Starts the EMV flow with the amount and purpose stored earlier by
                // startTransaction(amount, purpose).
                startTransaction();
                break;
            case TRANSACTION_RESTART:
                Log.d(TAG, "onEventMainThread TRANSACTION_RESTART:");
                miniPosTransactionListener.onUpdateUserInterface(context.getString(R.string.transaction_chip_detected));
                PinpadManager.instance.beepAttention();
                // Restart path from the magnetic-stripe check in onOnlineAuthorisationRequest: the
                // user is shown the chip message and hears a beep, and the transaction is started
                // again after 1500 ms with the same stored amount.
                runDelayed(this::startTransaction, 1500);
                break;
            case PINPAD_INIT_FAIL:
                Log.d(TAG, "onEventMainThread PINPAD_INIT_FAIL:");
                break;
            case TRANSACTION_MESSAGE:
                String message = (String) event.getObject();
                miniPosTransactionListener.onUpdateUserInterface(message);
                break;
            case TRANSACTION_FINISH:
                Log.d(TAG, "onEventMainThread TRANSACTION_FINISH");
                Transaction transaction = (Transaction) event.getObject();
                // 2048 is 0x0800, the result value startTransaction() logs as APPROVED.
                if (transaction.getTransactionResult() == 2048) {
                    Log.d(TAG, "onEventMainThread FINISH TRANSACTION SUCCESS");
                    miniPosTransactionListener.onUpdateUserInterface(context.getString(R.string.transaction_success));
                    if (transaction.getTransactionData() != null) {
                        // The server's TransactionData is reposted sticky for other subscribers,
                        // and onTransactionFinish is called only in this case; an approved result
                        // without server data shows the success text only.
                        EventBus.getDefault().postSticky(transaction.getTransactionData());
                        miniPosTransactionListener.onTransactionFinish(transaction);
                    }
                } else {
                    String message_mpos = transaction.getTransactionData() != null ? transaction.getTransactionData().getUser_message() : "";


                    // A non-approved pinpad result still shows success when the server answered
                    // "OK" in any letter case and the amount is positive. After a reversal the
                    // amount has been negated, so a reversed payment shows the cancel text
                    // instead.
                    if (transaction.getTransactionData() != null &&
                            transaction.getTransactionData().getResult().toUpperCase().equals("OK")
                            && transaction.getAmount() > 0) {

                        miniPosTransactionListener.onUpdateUserInterface(context.getString(R.string.transaction_success));
                    } else {
                        // The server's user message, when present, is appended after a newline,
                        // e.g. the cancel text, a newline, then the server message; with no server
                        // data only the cancel text is shown.
                        miniPosTransactionListener.onUpdateUserInterface(context.getString(R.string.transaction_cancel) + (!TextUtils.isEmpty(message_mpos) ? "\n" + message_mpos : ""));
                    }
                    miniPosTransactionListener.onTransactionFinish(transaction);
                }

                break;
            case RESPONSE_ERROR:

                Result result = (Result) event.getObject();
                Log.d(TAG, "RESPONSE_ERROR: code=" + result.getError().getCode() + " " + result.getError().getMessage());
                if (miniPosServiceErrorListener != null) {
                    // Only 401 is special-cased; every other code, including 0, passes the
                    // server's own message to onError.
                    if (result.getError().getCode() == 401) {
                        miniPosServiceErrorListener.onUnauthorized();
                    } else {
                        miniPosServiceErrorListener.onError(result.getError().getMessage());
                    }
                }

                break;
        }
    }

    private void runDelayed(Runnable r, long delay) {
        // A Handler created this way is bound to the calling thread's Looper; it is only called
        // from onEventMainThread, so the delayed run lands on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(r, delay);
    }

    /**
     * Called for every transaction start and after downloads finish. It reads pinpad info on an io
     * thread, and on the main thread chooses one of four outcomes: start the EMV flow, load
     * downloaded updates, report low charge, or begin downloading updates.
     */
    private void initPinpad() {

        Log.d(TAG, "--- INITPINPAD() ---");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // Cleared so that a release seen during this initialisation is reported as onDeviceRelease
        // unless loadUpdates later marks the pinpad as updated.
        isPinpadUpdated = false;
        initDisposable.clear();
        miniPosTransactionListener.onUpdateUserInterface(context.getString(R.string.msg_please_wait));

        // recovery is false here, so full firmware, application and EMV versions are read before
        // the update decision.
        Disposable disposable = getInitPinpadObservable(false)
                .map(pinpadInfo -> {
                    // Passing null versions together with the pinpad info lets the helper answer
                    // the three update questions used in the result for this particular device.
                    updateConfigHelper.setUpdatesVersion(pinpadInfo, null);
                    return new MiniPosInitResult(pinpadInfo,
                            updateConfigHelper.isExitsUpdates(),
                            updateConfigHelper.isFullDownloadsCompleted(),
                            updateConfigHelper.isDownloadsFileExists());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MiniPosInitResult>() {
                    @Override
                    public void onNext(MiniPosInitResult result) {
                        Log.d(TAG, "-> Pinpad init : onNext" +
                                "\n isExistsUpdates =" + result.isExitsUpdates() +
                                "\n isFullDownloadsCompleted = " + result.isFullDownloadsCompleted() +
                                "\n isDownloadsFileExists = " + result.isDownloadsFileExists()
                        );

                        if (result.getPinpadInfo() != null) {

                            // No pending updates: a sticky PINPAD_INIT_SUCCESS lets
                            // onEventMainThread call startTransaction().
                            if (!result.isExitsUpdates()) {
                                Log.d(TAG, "-> Pinpad init : onNext PINPAD_INIT_SUCCESS");
                                EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.PINPAD_INIT_SUCCESS, 0));
                            } else {

                                // Files are installed only when every download finished and the
                                // files exist; otherwise downloading starts, and
                                // onDownloadUpdatesSuccess calls initPinpad again to reach this
                                // branch.
                                if (result.isFullDownloadsCompleted() && result.isDownloadsFileExists()) {
                                    // Example: a reported capacity of 45 starts loadUpdates; 30 or
                                    // lower gives onLowCharge and no transaction is started.
                                    if (result.getPinpadInfo().getCapacity() > MIN_CAPACITY_FOR_UPDATE) {
                                        Log.d(TAG, "-> Pinpad init : onNext LOADUPDATES()");
                                        loadUpdates();
                                    } else {
                                        Log.d(TAG, "-> Pinpad init : onNext LOWCAPACITY");
                                        if (miniPosUpdateListener != null) {
                                            miniPosUpdateListener.onLowCharge(context.getString(R.string.low_capacity));
                                        }
                                    }

                                } else {
                                    if (miniPosUpdateListener != null) {
                                        miniPosUpdateListener.onStartDownloadUpdates();
                                    }
                                    miniPosTransactionListener.onUpdateUserInterface("Загрузка обновлений");
                                    Log.d(TAG, "-> Pinpad init : onNext DOWNLOADUPDATES()");
                                    // The transaction is not started in this path; the manager
                                    // waits for the helper to call onDownloadUpdatesSuccess or
                                    // onDownloadProgressUpdate.
                                    updateConfigHelper.downloadUpdates();
                                }

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "-> Pinpad init : onError");
                        // The failure event is posted first; the rethrow below then only chooses
                        // which log line to write.
                        EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.PINPAD_INIT_FAIL, 0));
                        try {
                            // Rethrowing inside try lets the catch clauses sort the Throwable by
                            // type without instanceof checks.
                            throw e;
                        } catch (PinpadException p) {
                            Log.d(TAG, "onError: " + "PinpadException");
                        } catch (IOException ie) {
                            Log.d(TAG, "onError: " + "Pinpad IOException");
                        } catch (IllegalArgumentException ile) {
                            Log.d(TAG, "onError: " + "IllegalArgumentException");
                            // An IllegalArgumentException turns on the recovery preference, which
                            // makes the next configUpdate skip reading EMV versions from the
                            // pinpad and load every config block that has a remote record.
                            PreferenceProvider.setRecovery(context, true);
                        } catch (Throwable r) {
                            if (BuildConfig.DEBUG) {
                                Log.d(TAG, "onError: ->" + e.getMessage());
                                r.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "-> Pinpad init : onComplete");
                    }
                });


        initDisposable.add(disposable);
    }

    /**
     * Emits one PinpadInfo and completes. Exceptions are logged and rethrown out of subscribe, and
     * Observable.create turns a thrown exception into onError for the observer in initPinpad.
     */
    private Observable<PinpadInfo> getInitPinpadObservable(final boolean recovery) {
        return Observable.create(new ObservableOnSubscribe<PinpadInfo>() {
            public void subscribe(ObservableEmitter<PinpadInfo> emitter) throws Exception {
                Log.d(TAG, "*** Init Pinpad ***");
                Pinpad.setDebug(true);

                // Registered on every initialisation. When the pinpad is released it reports
                // onDeviceRelease on the main thread, unless loadUpdates has set isPinpadUpdated
                // because it released the pinpad on purpose after installing updates.
                PinpadManager.instance.pinpad().setPinpadListener(() -> {
                    Log.d(TAG, "onPinpadRelease()");
                    if (!isPinpadUpdated) {
                        appExecutors.mainThread().execute(() -> {
                            if (pinpadConnectionListener != null) {
                                pinpadConnectionListener.onDeviceRelease();
                            }
                        });
                    }
                });
                try {
                    Pinpad pinpad = PinpadManager.instance.pinpad();
                    try {
                        PinpadInfo pinpadInfo = pinpadInit(pinpad, recovery);
                        emitter.onNext(pinpadInfo);
                    } catch (PinpadException e) {
                        e.printStackTrace();
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String exceptionAsString = sw.toString();
                        Log.d(TAG, "Pinpad error: " + exceptionAsString);
                        // Rethrown so that initPinpad's observer receives the exception and can
                        // branch on its type.
                        throw e;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "I/O error: " + e.getMessage());
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Critical error: " + e.getMessage());
                        throw e;
                    }

                } finally {
                    Log.d(TAG, "---> init pinpad final");
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Prepares the pinpad for a transaction after collecting its info: screen, clock, event mask
     * and barcode listener, in that order. Any IOException propagates to getInitPinpadObservable.
     */
    private PinpadInfo pinpadInit(Pinpad pinpad, boolean recovery) throws Exception {
        PinpadInfo pinpadInfo = getPinpadInfo(pinpad, recovery);

        Log.d(TAG, "Init display");
        PinpadManager.instance.initScreen(pinpad);


        Log.d(TAG, "Set time");
        // Copies the phone's current date and time to the pinpad.
        pinpad.sysSetDate(Calendar.getInstance());

        Log.d(TAG, "Enable events");
        pinpad.sysEnableEvents(32);

        // Scanned barcodes are only logged; a failed read returns without logging the barcode.
        pinpad.setBarcodeListener(new Pinpad.BarcodeListener() {
            @Override
            public void onBarcodeRead() {
                Barcode barcode;
                try {
                    barcode = pinpad.barGetBarcodeData();

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                String type = barcode.getTypeString();
                String data = barcode.getDataString();

                Log.d(TAG, "  Barcode: (" + type + ") " + data);
            }
        });
        return pinpadInfo;
    }

    /**
     * Runs an action against the pinpad on an io thread and restores the idle screen after it
     * succeeds. Failures are not propagated: each becomes a sticky PINPAD_EXCEPTION event carrying
     * the message, which onEventMainThread only logs, so the Completable itself completes.
     */
    private void runPinpadAsync(final PinpadRunnable r) {

        Completable completable = Completable.fromAction(() -> {
            try {

                Pinpad pinpad = PinpadManager.instance.pinpad();

                try {
                    // Execute action
                    r.run(pinpad);
                    // Reached only when the action returns normally, so after an exception the
                    // screen is left as the action left it.
                    PinpadManager.instance.initScreen(pinpad);

                } catch (PinpadException e) {
                    e.printStackTrace();
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    Log.d(TAG, "Pinpad error: " + exceptionAsString);
                    pinpadException("Pinpad error: " + exceptionAsString);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "I/O error: " + e.getMessage());
                    pinpadException("I/O error: " + e.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Critical error: " + e.getMessage());
                    pinpadException("Critical error: " + e.getMessage());
                }
            } finally {
                Log.d(TAG, "---> runAsync final");
            }
        });

        compositeDisposable.add(completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                }));


    }

    /**
     * Turns a pinpad action with a result into an Observable: it shows a processing text on the
     * pinpad, emits the action's value and completes, or signals the error through tryOnError.
     * Nothing inside subscribes on another scheduler, so the action runs on whatever thread
     * subscribes.
     */
    private <T> Observable<T> runPinpadObservable(final ObservablePinpadRunnable<T> r) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {

                    Pinpad pinpad = PinpadManager.instance.pinpad();
                    pinpad.uiDrawString("Processing,\nPlease wait.");
                    try {
                        // Execute action
                        emitter.onNext(r.run(pinpad));
                        emitter.onComplete();

                    } catch (PinpadException e) {
                        e.printStackTrace();
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String exceptionAsString = sw.toString();
                        Log.d(TAG, "Pinpad error: " + exceptionAsString);

                        // tryOnError does not throw if the downstream is already disposed, so a
                        // cancelled update chain does not crash the thread.
                        emitter.tryOnError(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "I/O error: " + e.getMessage());

                        emitter.tryOnError(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Critical error: " + e.getMessage());

                        emitter.tryOnError(e);
                    }
                } finally {
                    Log.d(TAG, "---> runAsync final");
                    // After the emitter has already delivered a terminal event this call has no
                    // effect, so it only matters if the action neither emitted nor failed.
                    emitter.onComplete();
                }
            }
        });

    }

    /**
     * Posted sticky, so a subscriber registering later with registerSticky still receives the last
     * error.
     */
    private void pinpadException(String errorMsg) {
        EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.PINPAD_EXCEPTION, errorMsg));
    }

    /**
     * onPrintStart is called on the caller's thread before any work; the action then runs on an io
     * thread and onPrintFinish is posted to the main thread from finally, so it also fires after a
     * failed print. Print errors are only logged.
     */
    private void runPrintAsync(final PrinterRunnable r) {
        if (printerListener != null) {
            printerListener.onPrintStart();
        }

        Completable completable = Completable.fromAction(() -> {
            try {
                r.run(PrinterManager.instance.getPrinter());

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "I/O error occurs: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Critical error occurs: " + e.getMessage());
            } finally {
                if (printerListener != null) {
                    appExecutors.mainThread().execute(
                            () -> printerListener.onPrintFinish());
                }
            }
        });

        compositeDisposable.add(completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                }));
    }


    /**
     * Asks the server whether this pinpad serial may be used; it blocks and runs on the io thread
     * from connectToPinpad. It returns true only for a successful call whose BindResponse reports
     * success; every other outcome returns false.
     */
    private boolean bind(String deviceSn) {
        Call<BindResponse> responseCall = mposRestService.bind(deviceSn);
        Result result = mposRestService.execute(responseCall);
        if (result.isSuccess()) {
            boolean bind = ((BindResponse) result.getData()).isSuccess();
            if (bind) {
                Log.d(TAG, "onBindRespose SUCCESS");
                return true;
            }
        } else if (result.isError()) {
            Log.d(TAG, "onBindRespose ERROR: code=" + result.getError().getCode() + " " + result.getError().getMessage());
            if (miniPosServiceErrorListener != null) {
                // Error code 0 forwards the error's own message, 401 calls onUnauthorized, and any
                // other code shows a fixed resource text instead of the server message.
                if (result.getError().getCode() == 0) {
                    appExecutors.mainThread().execute(
                            () -> miniPosServiceErrorListener.onError(result.getError().getMessage()));
                } else if (result.getError().getCode() == 401) {
                    appExecutors.mainThread().execute(
                            () -> miniPosServiceErrorListener.onUnauthorized());
                } else {
                    appExecutors.mainThread().execute(
                            () -> miniPosServiceErrorListener.onError(context.getString(R.string.error_verified_pinpad)));
                }
            }
        }
        return false;
    }

    /**
     * Sends the pinpad's serial, production flag, mpos, application and firmware versions, and the
     * four EMV config versions as strings to the server. It returns the response only when both
     * the call and the response report success, otherwise null after reporting any error like bind
     * does.
     */
    private UpdatesResponse versions(PinpadInfo pinpadInfo) {
        Call<UpdatesResponse> responseCall = mposRestService.versions(
                pinpadInfo.getDeviceSerialNumber(),
                pinpadInfo.isProduction(),
                pinpadInfo.getMposVersion(),
                pinpadInfo.getApplicationVersion(),
                pinpadInfo.getFirmwareVersion(),
                String.valueOf(pinpadInfo.getContactConfigurationVersion()),
                String.valueOf(pinpadInfo.getContactCAPKVersion()),
                String.valueOf(pinpadInfo.getContactlessConfigurationVersion()),
                String.valueOf(pinpadInfo.getContactlessCAPKVersion()));

        Result result = mposRestService.execute(responseCall);
        if (result.isSuccess()) {
            UpdatesResponse updatesResponse = ((UpdatesResponse) result.getData());
            if (updatesResponse.isSuccess()) {
                Log.d(TAG, "onVersionsRespose SUCCESS");
                return (UpdatesResponse) result.getData();
            }
        } else if (result.isError()) {
            Log.d(TAG, "onVersionsRespose ERROR: code=" + result.getError().getCode() + " " + result.getError().getMessage());
            if (miniPosServiceErrorListener != null) {
                if (result.getError().getCode() == 0) {
                    appExecutors.mainThread().execute(
                            () -> miniPosServiceErrorListener.onError(result.getError().getMessage()));
                } else if (result.getError().getCode() == 401) {
                    appExecutors.mainThread().execute(
                            () -> miniPosServiceErrorListener.onUnauthorized());
                } else {
                    appExecutors.mainThread().execute(
                            () -> miniPosServiceErrorListener.onError(context.getString(R.string.error_get_verions_pinpad)));
                }
            }
        }
        return null;
    }

    /**
     * Reads identification and hardware info from the pinpad. With recovery true it skips the
     * firmware and application versions and does not touch the EMV engine, so those fields stay at
     * PinpadInfo's defaults.
     */
    private PinpadInfo getPinpadInfo(Pinpad pinpad, boolean recovery) throws Exception {
        PinpadInfo info = new PinpadInfo();

        Log.d(TAG, "Get device information");
        DeviceInfo deviceInfo = pinpad.getIdentification();
        HardwareInfo hardwareInfo = pinpad.sysGetHardwareInfo();

        if (!recovery) {
            info.setFirmwareVersion(deviceInfo.getFirmwareVersion());
            info.setApplicationVersion(deviceInfo.getApplicationVersion());
        }
        info.setDeviceSerialNumber(deviceInfo.getDeviceSerialNumber());
        info.setApplicationName(deviceInfo.getApplicationName());
        info.setFirmwareName(deviceInfo.getFirmwareName());
        info.setVoltage(hardwareInfo.getVoltage());
        info.setCapacity(hardwareInfo.getCapacity());
        info.setLowBattery(hardwareInfo.isLowBattery());
        info.setProduction(isProduction(deviceInfo));
        info.setMposVersion(getMposVersion(deviceInfo));

        // The EMV engine is started only long enough to read its config and CA key versions and is
        // deinitialised again, leaving it stopped for the transaction or update that follows.
        if (!recovery) {
            pinpad.emv2Initialize();
            EMV2Info emv2Info = pinpad.emv2GetInfo();
            pinpad.emv2Deinitialise();

            info.setContactConfigurationVersion(emv2Info.contactConfigurationVersion);
            info.setContactCAPKVersion(emv2Info.contactCAPKVersion);
            info.setContactlessConfigurationVersion(emv2Info.contactlessConfigurationVersion);
            info.setContactlessCAPKVersion(emv2Info.contactlessCAPKVersion);
        }
        return info;
    }

    private boolean isProduction(DeviceInfo deviceInfo) {
        if (deviceInfo.getLoaderName().equalsIgnoreCase("LD BLUPAD")) {
            if (deviceInfo.getLoaderVersion().charAt(0) == '2') {
                if (deviceInfo.getPKAAVersion().equalsIgnoreCase("0.1.0.0")) {
                    return false;
                } else {
                    return true;
                }
            } else if (deviceInfo.getLoaderVersion().charAt(0) == '3') {
                //BP - 50
                if (deviceInfo.getPKAAVersion().equalsIgnoreCase("0.1.0.0")) {
                    return false;
                } else {
                    return true;
                }
            }

        }
        return true;
    }

    /**
     * Maps the loader version's first character to the mpos version sent to the server: '2' gives
     * "1" and '3' gives "2", whatever the PKAA version, and anything else gives "". The PKAA
     * branches differ only in the log line.
     */
    private String getMposVersion(DeviceInfo deviceInfo) {
        if (deviceInfo.getLoaderName().equalsIgnoreCase("LD BLUPAD")) {
            if (deviceInfo.getLoaderVersion().charAt(0) == '2') {
                if (deviceInfo.getPKAAVersion().equalsIgnoreCase("0.1.0.0")) {
                    Log.d(TAG, "BP - 50 v1 Development ");
                    return "1";
                } else {
                    Log.d(TAG, "BP - 50 v1 Production ");
                    return "1";
                }
            } else if (deviceInfo.getLoaderVersion().charAt(0) == '3') {
                //BP - 50
                if (deviceInfo.getPKAAVersion().equalsIgnoreCase("0.1.0.0")) {
                    Log.d(TAG, "BP - 50 v2 Development ");
                    return "2";
                } else {
                    Log.d(TAG, "BP - 50 v2 Production ");
                    return "2";
                }
            }

        }
        return "";
    }


    /**
     * Cancels a server-side transaction by id on the network executor and reports to the given
     * listener on the main thread: onSuccess, or onFailure with the server's user message.
     * Transport or HTTP errors go to the service error listener instead of reverseListener.
     */
    public void reverse(final String deviceSN, final String idTransaction, final MiniPosReverseListener reverseListener) {
        // With no listener the request is not sent at all.
        if (reverseListener == null) return;

        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Call<TransactionData> responseCall = mposRestService.reverse(
                        deviceSN,
                        idTransaction);
                Result result = mposRestService.execute(responseCall);
                if (result.isSuccess()) {
                    boolean success = ((TransactionData) result.getData()).isSuccess();
                    if (success) {
                        Log.d(TAG, "reverse SUCCESS");
                        appExecutors.mainThread().execute(() -> reverseListener.onSuccess());
                    } else {
                        Log.d(TAG, "reverse FAILURE");
                        appExecutors.mainThread().execute(() -> reverseListener.onFailure(((TransactionData) result.getData()).getUser_message()));
                    }
                } else if (result.isError()) {
                    if (miniPosServiceErrorListener != null) {
                        // Codes 0 and others both forward the server's message; only 401 is routed
                        // to onUnauthorized.
                        if (result.getError().getCode() == 0) {
                            appExecutors.mainThread().execute(
                                    () -> miniPosServiceErrorListener.onError(result.getError().getMessage()));
                        } else if (result.getError().getCode() == 401) {
                            appExecutors.mainThread().execute(
                                    () -> miniPosServiceErrorListener.onUnauthorized());
                        } else {
                            appExecutors.mainThread().execute(
                                    () -> miniPosServiceErrorListener.onError(result.getError().getMessage()));
                        }
                    }
                }
            }
        });
    }


    /**
     * Registers the listeners and reports the current link state synchronously on the caller's
     * thread; it does not connect, which connectToPinpad does. If the device has no Bluetooth
     * adapter the enabled check is skipped and only PinpadManager's state is reported.
     */
    public void initPinpad(MiniPosConnectionListener pinpadConnectionListener, MiniPosUpdateListener miniPosUpdateListener) {
        setPinpadConnectionListener(pinpadConnectionListener);
        setPinpadUpdateListener(miniPosUpdateListener);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter gets onBluetoothRequest and nothing else, so the caller must enable
        // Bluetooth and call again.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (!adapter.isEnabled()) {
                pinpadConnectionListener.onBluetoothRequest();
                return;
            }
        }

        if (!PinpadManager.instance.isConnected()) {
            Log.d(TAG, "Pinpad disconnected ");
            pinpadConnectionListener.onConnectionFailed();
        } else {
            pinpadConnectionListener.onConnectionSuccess(PinpadManager.instance.getDeviceInfo().getDeviceSerialNumber());
        }
    }

    /**
     * Printer counterpart of initPinpad(listener, listener): it checks that Bluetooth is enabled
     * and reports success with the EMSR serial, or onConnectionFailed when the printer manager is
     * not connected.
     */
    public void initPrinter(MiniPosConnectionListener printerListener) {
        setPrinterConnectionListener(printerListener);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (!adapter.isEnabled()) {
                printerListener.onBluetoothRequest();
                return;
            }
        }


        if (!PrinterManager.instance.isConnected()) {
            Log.d(TAG, "Printer disconnected ");
            printerListener.onConnectionFailed();
        } else {
            printerListener.onConnectionSuccess(getPrinterSerial());

        }
    }

    /**
     * The listener is stored before initPrinter so the status and disconnect callbacks registered
     * there can reach it during this print.
     */
    public void startPrint(final Bitmap bitmap, MiniPosPrinterListener miniPosPrinterListener) {
        this.printerListener = miniPosPrinterListener;
        initPrinter();
        runPrintAsync(new PrinterRunnable() {
            public void run(Printer printer) throws IOException {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Pixels are read as one ARGB int per pixel in row order, e.g. a 384 x 200 bitmap
                // gives 76,800 ints, the width being the row stride.
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                //Start printing.
                printer.reset();
                // The printer is reset first so settings left by an earlier job do not affect this
                // image; flush pushes the buffered commands out after the paper feed.
                printer.printCompressedImage(pixels, w, h, 1, false);
                printer.feedPaper(110);
                printer.flush();

            }
        });

    }

    /**
     * Hooks printer status and disconnect events to the listeners. Status callbacks report only
     * the bad states, overheated, paper out and low battery; returning to normal is not reported.
     */
    private void initPrinter() {
        // Bind printer listener
        ProtocolAdapter protocol = PrinterManager.instance.getProtocolAdapter();
        // Status events are only wired when the protocol adapter reports its protocol as enabled.
        if (protocol.isProtocolEnabled()) {
            protocol.setPrinterListener(new ProtocolAdapter.PrinterListener() {
                public void onThermalHeadStateChanged(boolean overheated) {
                    if (overheated) {
                        Log.d(TAG, "Thermal head is overheated");
                        if (printerListener != null) {
                            printerListener.onPrintStateChanged(context.getString(R.string.state_overheated));
                        }
                    }
                }

                public void onPaperStateChanged(boolean out) {
                    if (out) {
                        Log.d(TAG, "Event: Paper out");
                        if (printerListener != null) {
                            printerListener.onPrintStateChanged(context.getString(R.string.state_paper_out));
                        }
                    }
                }

                public void onBatteryStateChanged(boolean lowBattery) {
                    if (lowBattery) {
                        Log.d(TAG, "Low battery");
                        if (printerListener != null) {
                            printerListener.onPrintStateChanged(context.getString(R.string.state_low_battery));

                        }
                    }
                }
            });
        }

        // Replaces any earlier connection listener, so a disconnect reaches
        // printerConnectionListener as onDeviceRelease; printerUnsubsribe removes it again.
        PrinterManager.instance.getPrinter().setConnectionListener(new Printer.ConnectionListener() {
            @Override
            public void onDisconnect() {
                if (printerConnectionListener != null) {
                    printerConnectionListener.onDeviceRelease();
                }
            }
        });
    }

    /**
     * The location refresh starts asynchronously and is not awaited, so the online request may
     * still use the location stored by an earlier call.
     */
    public void startTransaction(Double amount, String purpose, MiniPosTransactionListener transactionListener) {
        if (checkUserPermission()) {
            getLastLocation();
        }
        setTransactionListener(transactionListener);
        startTransaction(amount, purpose);
    }

    /**
     * Stores the amount and purpose for the later EMV run. A pinpad the server did not bind is
     * rejected with an error text and onExeption and is released; otherwise initPinpad decides
     * between updates and the transaction.
     */
    private void startTransaction(Double amount, String purpose) {
        mAmount = amount;
        mPurpose = purpose;

        if (!PinpadManager.instance.isAllowed()) {
            miniPosTransactionListener.onUpdateUserInterface(context.getString(R.string.error_using_pinpad));
            miniPosTransactionListener.onExeption("Terminal use error");
            PinpadManager.instance.release();
        } else {
            initPinpad();
        }

    }

    /**
     * Builds and runs one EMV payment on an io thread through runPinpadAsync. It registers the EMV
     * listener, starts the transaction, then blocks until onTransactionFinish delivers data or a
     * chip restart is requested. The result is read from the finish data, the server sale is
     * reversed for error code 52, and the outcome is posted as a sticky TRANSACTION_FINISH.
     */
    private void startTransaction() {
        Log.d(TAG, "*** Start transaction ***");

        runPinpadAsync(new PinpadRunnable() {
            public void run(Pinpad pinpad) throws IOException {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Arrays let the anonymous listener set the restart flag that the waiting loop
                // below reads, since a captured local must be effectively final.
                final boolean[] restarted = {false};

                Transaction transaction = new Transaction();
                transaction.setAmount(mAmount);
                transaction.setPurpose(mPurpose);

                //SN
                try {
                    // A serial read failure does not stop the payment; the transaction is sent
                    // with an empty serial.
                    transaction.setSn(pinpad.getIdentification().getDeviceSerialNumber());
                } catch (IOException e) {
                    e.printStackTrace();
                    transaction.setSn("");
                }

                Log.d(TAG, "Initialize Payment Engine");
                pinpad.emv2Initialize();

                Log.d(TAG, "Lock keyboard");
                pinpad.uiKeyboardControl(true);

                // The listener callbacks arrive from the pinpad library while this thread waits
                // below. Finish data and the restart flag are handed over under mSyncRoot.
                pinpad.setEmv2Listener(new Pinpad.Emv2Listener() {


                    public void onUpdateUserInterface(int event, int arg1, int arg2) {
                        Log.d(TAG, "Update user interface");

                        String message;
                        // Maps each pinpad display event number to a string resource; 33 and 21
                        // share the same text.
                        switch (event) {
                            case 15:
                                message = context.getString(R.string.EMV2_MESSAGE_ERROR_PROCESSING);
                                break;
                            case 24:
                                message = context.getString(R.string.EMV2_MESSAGE_TRY_OTHER_INTERFACE);
                                break;
                            case 28:
                                message = context.getString(R.string.EMV2_MESSAGE_TRY_OTHER_CARD);
                                break;
                            case 30:
                                message = context.getString(R.string.EMV2_MESSAGE_CLEAR_DISPLAY);
                                break;
                            case 32:
                                message = context.getString(R.string.EMV2_MESSAGE_SEE_PHONE);
                                break;
                            case 33:
                                message = context.getString(R.string.EMV2_MESSAGE_PRESENT_CARD);
                                break;
                            case 21:
                                message = context.getString(R.string.EMV2_MESSAGE_PRESENT_CARD);
                                break;
                            case 20:
                                message = context.getString(R.string.EMV2_MESSAGE_IDLE);
                                break;
                            case 137:
                                message = context.getString(R.string.EMV2_MESSAGE_ENTER_PIN_ON_PHONE);
                                break;
                            case 3:
                                message = context.getString(R.string.EMV2_MESSAGE_APPROVED);
                                break;
                            case 25:
                                message = context.getString(R.string.EMV2_MESSAGE_CARD_COLLISION);
                                break;
                            case 7:
                                message = context.getString(R.string.EMV2_MESSAGE_DECLINED);
                                break;
                            case 16:
                                message = context.getString(R.string.EMV2_MESSAGE_REMOVE_CARD);
                                break;
                            case 26:
                                message = context.getString(R.string.EMV2_MESSAGE_SIGN_APPROVED);
                                break;
                            case 23:
                                message = context.getString(R.string.EMV2_MESSAGE_CARD_READ_OK_REMOVE);
                                break;
                            case 22:
                                message = context.getString(R.string.EMV2_MESSAGE_PROCESSING);
                                break;
                            case 0:
                                message = context.getString(R.string.EMV2_MESSAGE_NOT_WORKING);
                                break;
                            case 27:
                                message = context.getString(R.string.EMV2_MESSAGE_ONLINE_AUTHORISATION);
                                break;
                            case 29:
                                message = context.getString(R.string.EMV2_MESSAGE_INSERT_CARD);
                                break;
                            case 9:
                                message = context.getString(R.string.EMV2_EMV2_MESSAGE_PLEASE_ENTER_PIN);
                                break;
                            case 255:
                                message = context.getString(R.string.EMV2_MESSAGE_NA);
                                break;
                            default:
                                // Unmapped events show the fallback text followed by the raw
                                // number, e.g. event 99 gives that text with "99" appended.
                                message = context.getString(R.string.EMV2_MESSAGE_NA) + event;
                                break;
                        }

                        Log.d(TAG, "  Message: " + message);
                        // Sent as TRANSACTION_MESSAGE so onEventMainThread passes the text to the
                        // transaction listener on the main thread.
                        EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.TRANSACTION_MESSAGE, message));
                    }

                    public void onTransactionFinish(byte[] data) {
                        Log.d(TAG, "Finish transaction");

                        // Writing the finish data and notifying under the same lock as the wait
                        // loop means the waiter sees out.size() greater than 0 when it wakes,
                        // ending the loop.
                        synchronized (mSyncRoot) {
                            log("  @Tag: ", BerTlv.createList(data));
                            try {
                                out.write(data);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            mSyncRoot.notify();
                        }
                    }

                    // A failed selection is only printed; the library's flow decides what happens
                    // next.
                    public void onApplicationSelection(byte[] data) {
                        Log.d(TAG, "onApplicationSelection");
                        log("  @Tag: ", BerTlv.createList(data));

                        try {
                            // Select the first application
                            pinpad.emv2SelectApplication(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onDCCRequest(byte[] data) {
                        Log.d(TAG, "onDCCRequest");
                        log("  @Tag: ", BerTlv.createList(data));
                    }

                    public void onPinRequest(byte[] data) {
                        Log.d(TAG, "onPinRequest");
                        log("  @Tag: ", BerTlv.createList(data));
                    }

                    // Handles online authorisation: it collects encrypted EMV tags, track 2 and
                    // amount, an online PIN when required, the entry mode and the encrypted
                    // location. It then sends them to the server through processTransaction and
                    // returns the server's verdict to the pinpad with emv2SetOnlineResult. Early
                    // returns skip the server call and the online result.
                    public void onOnlineAuthorisationRequest(byte[] data) {
                        Log.d(TAG, "Process ONLINE request");
                        log("  @Tag: ", BerTlv.createList(data));
                        Log.d(TAG, "DATA BYTE ARRAY:" + byteArrayToHexString(data).replace(" ", ""));

                        // One packet id, the seconds elapsed since a fixed GMT reference time, is
                        // passed to all three encrypted tag reads of this request.
                        int packetID = getPacketID();
                        int[] tags = PinpadUtils.ONLINE_REQUEST_TAGS;
                        byte[] emv_data;

                        // Read EMV tags
                        Log.d(TAG, "Read EMV tags");
                        try {
                            // The same key slot and packet id are used for the full tag set, the
                            // track 2 tag and the amount tag, and each result is stored as hex
                            // without spaces.
                            emv_data = pinpad.emv2GetTagsEncrypted(tags, 1, 6, DATA_KEY_INDEX, packetID);

                            //send TRACK2 to the server
                            int[] tag_sens_31 = {0x57};
                            byte[] emv_track2 = pinpad.emv2GetTagsEncrypted(tag_sens_31, 1, 6, DATA_KEY_INDEX, packetID);
                            Log.d(TAG, "  ->TRACK2 ENCRYPTED: " + byteArrayToHexString(emv_track2).replace(" ", "") + "\n");
                            transaction.setTrack2(byteArrayToHexString(emv_track2).replace(" ", ""));

                            int[] tag_amount = {0x9F02};
                            byte[] emv_amount = pinpad.emv2GetTagsEncrypted(tag_amount, 1, 6, DATA_KEY_INDEX, packetID);
                            Log.d(TAG, "  ->AMOUNT ENCRYPTED: " + byteArrayToHexString(emv_amount).replace(" ", "") + "\n");
                            transaction.setAmount_encrypted(byteArrayToHexString(emv_amount).replace(" ", ""));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Pinpad error: " + e.getMessage());
                            // If any encrypted read fails the pinpad transaction is cancelled and
                            // the server is not contacted.
                            try {
                                pinpad.emv2CancelTransaction();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            return;
                        }

                        try {

                            // emv_data is only set after the encrypted reads succeeded, so this
                            // catch only covers hex conversion or setter errors, which are logged.
                            Log.d(TAG, "  EMV DATA ENCRYPTED: " + byteArrayToHexString(emv_data).replace(" ", ""));
                            transaction.setEmv_data(byteArrayToHexString(emv_data).replace(" ", ""));
                        } catch (Exception ex) {
                            Log.d(TAG, "Failed set emv_data");
                        }
                        BerTlv tlv;
                        int cvm_result;
                        int paymentInterface;

                        // CVM results
                        tlv = BerTlv.find(data, 0xC2);
                        // Only value 1 triggers work here: it generates the DUKPT key, then asks
                        // for the PIN on the pinpad. The other values are logged only.
                        cvm_result = tlv.getValueInt();
                        if (cvm_result == 4) {
                            Log.d(TAG, "  CVM Result: NO CVM");
                        } else if (cvm_result == 2) {
                            Log.d(TAG, "  CVM Result: CONFIG CODE VERIFIED");
                        } else if (cvm_result == 3) {
                            Log.d(TAG, "  CVM Result: OBTAIN SIGNATURE");
                        } else if (cvm_result == 8) {
                            Log.d(TAG, "  CVM Result: OFFLINE PIN");
                        } else if (cvm_result == 1) {
                            Log.d(TAG, "  CVM Result: ONLINE PIN");

                            // On IOException from key generation or PIN entry the handler returns
                            // without sending anything to the server or setting an online result.
                            try {
                                // Generate DUKPT key
                                byte[] ksn = pinpad.dukptGenerateKeyOnline(PIN_KEY_INDEX);
                                Log.d(TAG, " KSN: " + byteArrayToHexString(ksn));
                                transaction.setDukpt_ksn(byteArrayToHexString(ksn).replace(" ", ""));

                                // Obtain encrypted PIN block
                                byte[] pin = pinpad.uiVerifyPINOnline(
                                        2,
                                        4,
                                        new byte[16],
                                        0, null);

                                // The KSN and PIN block are both stored as uppercase hex without
                                // spaces, e.g. bytes 0x0A 0xFF become "0AFF".
                                Log.d(TAG, "  PIN BLOCK ENCRYPTED: " + byteArrayToHexString(pin).replace(" ", ""));
                                transaction.setPinblock(byteArrayToHexString(pin).replace(" ", ""));
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                        // Tag C3 selects the entry mode string sent to the server; an unlisted
                        // value leaves pos_entry_mode unset.
                        tlv = BerTlv.find(data, 0xC3);
                        paymentInterface = tlv.getValueInt();
                        if (paymentInterface == 1) {
                            Log.d(TAG, "  Payment Interface: CONTACT");
                            transaction.setPos_entry_mode("icc");
                        } else if (paymentInterface == 2) {
                            Log.d(TAG, "  Payment Interface: CONTACTLESS");
                            transaction.setPos_entry_mode("contactless_emv");
                        } else if (paymentInterface == 4) {
                            Log.d(TAG, "  Payment Interface: INTERFACE_MAGNETIC");
                            transaction.setPos_entry_mode("magnetic");
                            // For a magnetic read the encrypted EMV data gathered above is cleared
                            // before the request.
                            transaction.setEmv_data("");
                        } else if (paymentInterface == 8) {
                            Log.d(TAG, "  Payment Interface: MANUAL");
                            transaction.setPos_entry_mode("manual");
                        }

                        // The location text, e.g. "1.50000000,-2.25000000", goes through
                        // Utils.padRightZero with length 32 and is converted to bytes before being
                        // encrypted with the data key slot.
                        byte[] buff = Utils.padRightZero(getLocationStr(), 32).getBytes();
                        Log.d(TAG, "Location byte: " + Arrays.toString(buff));
                        Log.d(TAG, "Location byte -> string:" + new String(buff));
                        try {
                            // Encryption failure is only logged, so the request is still sent
                            // without an encrypted location.
                            byte[] encryptedData = pinpad.crypt3DESCBC(false, DATA_KEY_INDEX, new byte[8], new byte[16], buff);
                            transaction.setEncryptedLocation(byteArrayToHexString(encryptedData).replace(" ", ""));
                            Log.d(TAG, "encryptedLocation:" + byteArrayToHexString(encryptedData).replace(" ", ""));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "encryptedLocation:" + e.getMessage());
                        }


                        int[] dio_tags = {0xD4};

                        byte[] buffer = null;
                        try {
                            // Reads tag D4 in plain form; its text is expected to be at least 25
                            // characters long, since the character at index 24 is inspected below.
                            buffer = pinpad.emv2GetTagsPlain(dio_tags);
                            if (buffer != null) {
                                Log.d(TAG, "--> track 2 masked :" + byteArrayToHexString(buffer));
                                String buffer_str = new String(buffer, "UTF-8");
                                Log.d(TAG, "--> track 2 service code :" + buffer_str + "\n" + buffer_str.substring(24, 25));
                                // A '2' at index 24 of a magnetic-stripe read stops this attempt:
                                // the EMV engine is deinitialised, the pinpad shows the chip
                                // prompt, the waiting thread is released through the restart flag,
                                // and a TRANSACTION_RESTART event makes onEventMainThread start a
                                // new transaction after a delay.
                                if (buffer_str.substring(24, 25).equals("2")) {
                                    if (paymentInterface == 4) {
                                        pinpad.emv2Deinitialise();
                                        pinpad.uiDrawString("Please USE CHIP!");
                                        // Setting restarted and notifying under the lock lets the
                                        // wait loop in startTransaction() return at once instead
                                        // of waiting for finish data that will not arrive.
                                        synchronized (mSyncRoot) {
                                            restarted[0] = true;
                                            mSyncRoot.notify();
                                        }
                                        // Posted non-sticky, so only a currently registered
                                        // subscriber receives the restart.
                                        EventBus.getDefault().post(new BusEvent<>(BusEventType.TRANSACTION_RESTART, null));
                                        return;
                                    }
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // A blocking server call on the pinpad library's callback thread. It
                        // returns null on any failure, and HTTP errors also post RESPONSE_ERROR.
                        TransactionData transactionResponse = processTransaction(transaction);
                        List<BerTlv> responseTags = new ArrayList<>();
                        // An "OK" result, compared in upper case, answers the pinpad with C2=01
                        // plus a constructed E6 tag wrapping an 8A value. Anything else, including
                        // a null response, answers with C2=00 only.
                        if (transactionResponse != null && transactionResponse.getResult().toUpperCase().equals("OK")) {
                            Log.d(TAG, "HTML Receipt:" + transactionResponse.getReceipt());
                            transaction.setTransactionData(transactionResponse);
                            responseTags.add(new BerTlv(0xC2, "01"));

                            BerTlv scripsPiblishData = new BerTlv(0xE6, new BerTlv(0x8A, "3030").toByteArray());
                            responseTags.add(scripsPiblishData);
                        } else {
                            if (transactionResponse != null) {
                                transaction.setTransactionData(transactionResponse);
                            }
                            // The server data, when present, is still attached so
                            // onEventMainThread can show its user message after a decline.
                            responseTags.add(new BerTlv(0xC2, "00"));
                            Log.d(TAG, "transactionResponse ERROR:");
                        }
                        try {
                            Log.d(TAG, "Set online result");
                            log("  @Tag: ", responseTags);
                            // The TLV list is sent as one byte array; a failure here is logged and
                            // the pinpad is left to finish on its own.
                            pinpad.emv2SetOnlineResult(BerTlv.listToByteArray(responseTags));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Pinpad error: " + e.getMessage());
                        }
                    }
                });


                // Start EMV transaction
                DecimalFormatSymbols osSymbols = new DecimalFormatSymbols();

                // The start parameters are sent as a TLV list built in this order: tags 9C, 9F02
                // (the amount), 5F2A and C4.
                List<BerTlv> tlvList = new ArrayList<>();
                tlvList.add(new BerTlv(0x9C, "00"));
                // Amount as 12 digits without a separator: 12.5 formats to "0000000012.50" (width
                // 13 including the dot) and becomes "000000001250". Locale.ENGLISH keeps the dot
                // as the separator that replace removes.
                tlvList.add(new BerTlv(0x9F02, String.format(Locale.ENGLISH, "%013.2f", mAmount).replace(".", "")));
                Log.d(TAG, "AMOUNT:" + (String.format(Locale.ENGLISH, "%013.2f", mAmount).replace(".", "") + " decimal separator:" + osSymbols.getDecimalSeparator()));
                tlvList.add(new BerTlv(0x5F2A, "0980"));
                tlvList.add(new BerTlv(0xC4, "040407"));

                // The timeout argument is given in seconds, derived from the millisecond constant.
                pinpad.emv2StartTransaction(7, 0 /* reserved */, BerTlv.listToByteArray(tlvList), DEFAULT_TIMEOUT / 1000);
                Log.d(TAG, "-->emv2StartTransaction");

                // Waits in one-second slices so that a restart or a dropped link is noticed even
                // without a notify.
                synchronized (mSyncRoot) {
                    while (out.size() == 0) {
                        if (restarted[0]) {
                            return;
                        }
                        // A closed link throws IOException, which runPinpadAsync turns into a
                        // PINPAD_EXCEPTION event instead of waiting forever.
                        if (!pinpad.isActive()) {
                            throw new IOException("Connection closed");
                        }

                        try {
                            // An interrupt is printed and the loop simply checks again.
                            mSyncRoot.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "-->synchronized (mSyncRoot) ");

                int transactionResult;
                BerTlv tlv;
                // Only the data written by onTransactionFinish is parsed; tag C1 must be present,
                // since getValueInt is called on the find result without a null check.
                byte[] finishData = out.toByteArray();

                // Transaction result
                tlv = BerTlv.find(finishData, 0xC1);
                // The raw result is stored so onEventMainThread can compare it with 2048 (0x0800).
                transactionResult = tlv.getValueInt();
                transaction.setTransactionResult(transactionResult);
                if (transactionResult == 0xFFFF) {
                    Log.d(TAG, "  Result: ABORTED");
                } else if (transactionResult == 0x0800) {
                    Log.d(TAG, "  Result: APPROVED");
                } else if (transactionResult == 0x0400) {
                    Log.d(TAG, "  Result: DECLINED");
                } else if (transactionResult == 0x0100) {
                    Log.d(TAG, "  Result: TRY ANOTHER INTERFACE");
                } else if (transactionResult == 0) {
                    Log.d(TAG, "  Result: END APPLICATION");
                }

                // For any non-approved result, tag C4's upper byte gives the failure type, and
                // type 0 carries an error code in the low byte.
                if (transactionResult != 0x0800) {
                    tlv = BerTlv.find(finishData, 0xC4);
                    if (tlv != null) {
                        Log.d(TAG, "  TAG_C4_TRANSACTION_FAILURE_REASON Exists");
                        int reason = tlv.getValueInt();
                        // Example: a reason of 0x0034 has upper byte 0, so error_code is 0x34 =
                        // 52, the code that triggers a server reversal below.
                        int reason_type_msb = reason >> 8;
                        int error_code = 0;
                        if (reason_type_msb == 0) {
                            Log.d(TAG, "  Failure reason: TransactionArc failed");
                            error_code = tlv.getValueInt() & 0xff;
                            transaction.setMpos_error_code(error_code);
                            Log.d(TAG, "  Error code: " + error_code);
                        } else if (reason_type_msb == 1) {
                            Log.d(TAG, "  Failure reason: TransactionArc timeout");
                        } else if (reason_type_msb == 2) {
                            Log.d(TAG, "  Failure reason: TransactionArc is canceled");
                        }
                    }
                }

                Log.d(TAG, "Deinitialise Payment Engine");
                // The EMV engine is stopped before the reversal call and before posting, so the
                // next transaction starts from a clean engine.
                pinpad.emv2Deinitialise();

                //if result reverse
                if (transaction.getMpos_error_code() == 52 &&
                        transaction.getTransactionData() != null &&
                        transaction.getTransactionData().getResult().toUpperCase().equals("OK")) {
                    // Reached when the pinpad failed with error code 52 after the server already
                    // answered "OK". The server sale is reversed, and on success the transaction
                    // gets a negated amount, an empty message and receipt, and the current time
                    // formatted as "yyyyMMdd HH:mm:ss Z".
                    TransactionData reverseData = reverseTransaction(transaction);
                    if (reverseData != null && reverseData.isSuccess()) {
                        transaction.getTransactionData().setUser_message("");
                        transaction.setAmount(transaction.getAmount() * (-1));
                        transaction.getTransactionData().setReceipt("");
                        //date
                        Calendar mCalendar = Calendar.getInstance();
                        transaction.getTransactionData().setDate(Utils.getDateStrFormat(mCalendar.getTimeInMillis(), "yyyyMMdd HH:mm:ss Z"));
                        Log.d(TAG, "TRANSACTION REVERSE SUCCESS");
                    }
                }
                // Posted whatever the result, so onEventMainThread always gets a
                // TRANSACTION_FINISH for a run that reached the finish data.
                EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.TRANSACTION_FINISH, transaction));
            }
        });
    }

    /**
     * Action run by runPinpadAsync on an io thread; an IOException it throws becomes a
     * PINPAD_EXCEPTION event.
     */
    public interface PinpadRunnable {
        void run(Pinpad pinpad) throws IOException;
    }

    /**
     * Action run by runPinpadObservable; its return value becomes the single emitted item.
     */
    public interface ObservablePinpadRunnable<T> {
        T run(Pinpad pinpad) throws IOException;
    }

    /**
     * Whole seconds from a fixed reference time to now, both in GMT, returned as an int; for
     * example, 90 seconds after the reference it returns 90.
     */
    private int getPacketID() {
        String pattern = "yyyyMMdd HH:mm:ss";
        String date = "20170101 00:00:00";

        org.joda.time.DateTime mStartDate = DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.forID("GMT")).parseDateTime(date);
        org.joda.time.DateTime today = new org.joda.time.DateTime(DateTimeZone.forID("GMT"));

        // PeriodType.seconds() forces the whole span into the seconds field instead of splitting
        // it into days and hours.
        Period period = new Period(mStartDate, today, PeriodType.seconds());
        Log.d(TAG, "PacketID->" + period.getSeconds());
        return period.getSeconds();
    }

    /**
     * Logs a TLV list one tag per line as hex tag, comma, hex value. Constructed tags are logged
     * as hex tag plus "(CONSTRUCTED)", and their children are parsed and logged recursively with
     * two more spaces of indentation.
     */
    private void log(String prefix, List<BerTlv> tlvList) {
        for (BerTlv t : tlvList) {
            Tag tag = t.getTag();
            StringBuilder sb = new StringBuilder();
            if (tag.isConstructed()) {
                sb.append(Integer.toHexString(tag.toIntValue()));
                sb.append(" (CONSTRUCTED)");
                try {
                    List<BerTlv> children = BerTlv.createList(t.getValue());
                    Log.d(TAG, prefix + sb.toString());
                    // If the constructed value cannot be parsed as a TLV list, the catch logs its
                    // raw hex instead of the children.
                    log("  " + prefix, children);
                } catch (Exception e) {
                    sb.append(t.getValueHexString());
                    Log.d(TAG, prefix + sb.toString());
                }
            } else {
                sb.append(Integer.toHexString(tag.toIntValue())).append(", ");
                sb.append(t.getValueHexString());
                Log.d(TAG, prefix + sb.toString());
            }
        }
    }


    //byte[] -> Хекс строку
    private String byteArrayToHexString(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        // Three characters per byte: two uppercase hex digits and a space, so {0x0A, 0xFF} gives
        // "0A FF " with a trailing space; callers strip spaces with replace.
        char[] hexChars = new char[bytes.length * 3];
        int position = 0;

        for (int index = 0; index < bytes.length; ++index) {
            int v = bytes[index] & 255;
            hexChars[position++] = hexArray[v >> 4];
            hexChars[position++] = hexArray[v & 15];
            hexChars[position++] = ' ';
        }

        return new String(hexChars);
    }

    /**
     * Sends the collected transaction fields to the server and returns the response only when the
     * call succeeds and the response reports success. An unsuccessful response returns null
     * silently, and an error result posts RESPONSE_ERROR for onEventMainThread.
     */
    private TransactionData processTransaction(Transaction transaction) {
        Call<TransactionData> responseCall = mposRestService.transaction(
                transaction.getSn(),
                transaction.getEmv_data(),
                transaction.getTrack2(),
                transaction.getPos_entry_mode(),
                transaction.getAmount_encrypted(),
                transaction.getPurpose(),
                transaction.getPinblock(),        //pinblock
                transaction.getDukpt_ksn(),        //dukpt_ksn
                transaction.getEncryptedLocation());
        Result result = mposRestService.execute(responseCall);

        if (result.isSuccess()) {
            if (((TransactionData) result.getData()).isSuccess()) {
                Log.d(TAG, "processTransaction SUCCESS");
                return (TransactionData) result.getData();
            } else {
                Log.d(TAG, "processTransaction NOT SUCCESS");
            }
        } else if (result.isError()) {
            // Posted sticky, so the error reaches onEventMainThread on the main thread even though
            // this runs on a background thread.
            EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.RESPONSE_ERROR, result));
        }
        return null;
    }


    /**
     * Reverses the server sale using the pinpad serial and the id from the earlier response, so it
     * requires getTransactionData() to be non-null. Success and failure are handled like
     * processTransaction.
     */
    private TransactionData reverseTransaction(Transaction transaction) {
        Call<TransactionData> responseCall = mposRestService.reverse(
                transaction.getSn(),
                transaction.getTransactionData().getId());
        Result result = mposRestService.execute(responseCall);

        if (result.isSuccess()) {
            if (((TransactionData) result.getData()).isSuccess()) {
                Log.d(TAG, "reverseTransaction SUCCESS");
                return (TransactionData) result.getData();
            } else {
                Log.d(TAG, "reverseTransaction NOT SUCCESS");
            }
        } else if (result.isError()) {
            EventBus.getDefault().postSticky(new BusEvent<>(BusEventType.RESPONSE_ERROR, result));
        }
        return null;
    }

    /**
     * Logs each PinpadInfo field on its own line and does nothing for null.
     */
    private void logPinpadInfo(PinpadInfo pinpadInfo) {
        if (pinpadInfo == null) return;
        Log.d(TAG, "  Serial number: " + pinpadInfo.getDeviceSerialNumber());
        Log.d(TAG, "  Firmware name: " + pinpadInfo.getFirmwareName());
        Log.d(TAG, "  Application name: " + pinpadInfo.getApplicationName());
        Log.d(TAG, "  Application version: " + pinpadInfo.getApplicationVersion());
        Log.d(TAG, "  Firmware Version: " + pinpadInfo.getFirmwareVersion());
        Log.d(TAG, "  contactConfigurationVersion =" + pinpadInfo.getContactConfigurationVersion());
        Log.d(TAG, "  contactCAPKVersion =" + pinpadInfo.getContactCAPKVersion());
        Log.d(TAG, "  contactlessConfigurationVersion =" + pinpadInfo.getContactlessConfigurationVersion());
        Log.d(TAG, "  contactlessCAPKVersion =" + pinpadInfo.getContactlessCAPKVersion());
        Log.d(TAG, "  production =" + pinpadInfo.isProduction());
        Log.d(TAG, " Battery voltage " + pinpadInfo.getVoltage());
        Log.d(TAG, " Battery Capacity: " + pinpadInfo.getCapacity());
        Log.d(TAG, " Battery isLowBattery: " + pinpadInfo.isLowBattery());
    }


    /**
     * Installs downloaded config and firmware onto the pinpad on an io thread and reports progress
     * and the result through the update listener. On success it clears the recovery preference,
     * marks the pinpad as updated and releases it, so the app has to reconnect before the next
     * transaction.
     */
    private void loadUpdates() {

        if (miniPosUpdateListener != null) {
            miniPosUpdateListener.onStartLoadUpdates();
        }

        counterLoadUpdatesDisposable.clear();
        // PublishSubject only delivers to current subscribers, so the subscriber is attached
        // before the reset below sends 0.
        counterLoadUpdatesDisposable.add(counterLoadUpdatesPublisher.subscribe(
                counter -> {
                    String updateStr = "";
                    // 0 gives an empty progress text; e.g. counter 2 gives the load_counter text
                    // formatted with 2 and the helper's total update count.
                    if (counter > 0) {
                        updateStr = context.getString(R.string.load_counter, counter, updateConfigHelper.getTotalCountUpdates());
                    }

                    if (miniPosUpdateListener != null) {
                        final String finalUpdateStr = updateStr;
                        appExecutors.mainThread().execute(
                                () -> miniPosUpdateListener.onLoadUpdatesProgress(finalUpdateStr));
                    }
                    Log.d(TAG, updateStr);
                }));
        // counter is reset before either step runs, so each run numbers its items from 1.
        counter = 0;
        counterLoadUpdatesPublisher.onNext(counter);

        // Each inner observable runs synchronously when switchMap subscribes to it, so the config
        // step completes before the firmware marker arrives. An error in either step ends the
        // chain and reaches the error callback without running later steps.
        Disposable disposable = Observable.fromArray(new String[]{LOAD_CONFIG, LOAD_FW_APP})
                .subscribeOn(Schedulers.io())
                .switchMap(s -> {
                    if (LOAD_CONFIG.equals(s)) {
                        Log.d(TAG, "*** config Update ***");
                        return configUpdate();
                    } else if (LOAD_FW_APP.equals(s)) {
                        Log.d(TAG, "*** firmware Update ***");
                        return firmwareUpdate();
                    }
                    return Observable.just("");
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable1 -> isUpdatesProcess = true)
                .doFinally(() -> {
                    // doFinally clears the flag after success or error, so a later
                    // onDownloadUpdatesSuccess can start initPinpad again.
                    isUpdatesProcess = false;
                    Log.d(TAG, "***loadUpdates doFinaly");
                })
                .subscribe(
                        list -> {
                            Log.d(TAG, "Config update : onComplete");
                            PreferenceProvider.setRecovery(context, false);
                            // Must be set before the release so the release listener from
                            // getInitPinpadObservable does not report onDeviceRelease for this
                            // intended release.
                            isPinpadUpdated = true;
                            PinpadManager.instance.release();
                            if (miniPosUpdateListener != null) {
                                miniPosUpdateListener.onSuccessLoadUpdates();
                            }

                        },
                        throwable -> {
                            Log.d(TAG, String.valueOf(throwable.getMessage()));
                            if (miniPosUpdateListener != null) {
                                miniPosUpdateListener.onErrorLoadUpdates();
                            }
                        }
                );

        compositeDisposable.add(disposable);
    }

    /**
     * Loads the contact and contactless CA keys and configurations that have a downloaded record.
     * Outside recovery, each is skipped when the pinpad's current version, as a string, equals the
     * record's remote version.
     */
    private Observable<String> configUpdate() {
        Log.d(TAG, "*** config Update ***");
        return runPinpadObservable(pinpad -> {
            EMV2Info emv2Info = null;
            // In recovery mode the pinpad is not asked for versions, so emv2Info stays null and
            // every block with a record is loaded.
            if (!PreferenceProvider.getRecovery(context)) {
                pinpad.emv2Initialize();
                emv2Info = pinpad.emv2GetInfo();
                Log.d(TAG, "contactCAPKVersion =" + emv2Info.contactCAPKVersion);
                Log.d(TAG, "contactConfigurationVersion =" + emv2Info.contactConfigurationVersion);
                Log.d(TAG, "contactlessConfigurationVersion =" + emv2Info.contactlessConfigurationVersion);
                Log.d(TAG, "contactlessCAPKVersion =" + emv2Info.contactlessCAPKVersion);

            }

            UpdateVersion contactCAPKVersion = updateConfigHelper.getUpdateVersionForConfigId("contactCAPKVersion");
            // Example: pinpad version 5 and remote "6" loads the keys, while remote "5" skips
            // them; a missing record always skips.
            if (contactCAPKVersion != null && (emv2Info == null || !String.valueOf(emv2Info.contactCAPKVersion).equals(contactCAPKVersion.getRemoteVersion()))) {
                Log.d(TAG, "Load contact CA keys");
                counter++;
                counterLoadUpdatesPublisher.onNext(counter);
                byte[] data = null;
                try {
                    data = Utils.readConfig(updateConfigHelper.getInputStream(contactCAPKVersion));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read failure, including a missing stream, becomes an IOException with a
                    // fixed message, so runPinpadObservable reports it and the chain stops before
                    // the firmware step.
                    throw new IOException("Invalid contact CA keys");
                }
                pinpad.emv2LoadContactCAPK(data);
            }


            UpdateVersion contactConfigurationVersion = updateConfigHelper.getUpdateVersionForConfigId("contactConfigurationVersion");
            if (contactConfigurationVersion != null && (emv2Info == null || !String.valueOf(emv2Info.contactConfigurationVersion).equals(contactConfigurationVersion.getRemoteVersion()))) {
                Log.d(TAG, "Load contact configuration data");
                counter++;
                counterLoadUpdatesPublisher.onNext(counter);
                byte[] data = null;
                try {
                    data = Utils.readConfig(updateConfigHelper.getInputStream(contactConfigurationVersion));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Invalid ContactEMVConfiguration data");
                }
                pinpad.emv2LoadContactConfiguration(data);
            }


            UpdateVersion contactlessConfigurationVersion = updateConfigHelper.getUpdateVersionForConfigId("contactlessConfigurationVersion");
            if (contactlessConfigurationVersion != null && (emv2Info == null || !String.valueOf(emv2Info.contactlessConfigurationVersion).equals(contactlessConfigurationVersion.getRemoteVersion()))) {
                Log.d(TAG, "Load contactless configuration data");
                counter++;
                counterLoadUpdatesPublisher.onNext(counter);
                byte[] data = null;
                try {
                    data = Utils.readConfig(updateConfigHelper.getInputStream(contactlessConfigurationVersion));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Invalid ContactlessEMVConfiguration data");
                }
                pinpad.emv2LoadContactlessConfiguration(data);
            }

            UpdateVersion contactlessCAPKVersion = updateConfigHelper.getUpdateVersionForConfigId("contactlessCAPKVersion");
            if (contactlessCAPKVersion != null && (emv2Info == null || !String.valueOf(emv2Info.contactlessCAPKVersion).equals(contactlessCAPKVersion.getRemoteVersion()))) {
                Log.d(TAG, "Load contactless CA keys");
                counter++;
                counterLoadUpdatesPublisher.onNext(counter);
                byte[] data = null;
                try {
                    data = Utils.readConfig(updateConfigHelper.getInputStream(contactlessCAPKVersion));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Invalid contactless CA keys data");
                }
                pinpad.emv2LoadContactlessCAPK(data);
            }

            Log.d(TAG, "Deinitialise Payment Engine");
            // The EMV engine is stopped after the loads; the returned marker becomes the first
            // item of loadUpdates' list.
            pinpad.emv2Deinitialise();
            return LOAD_CONFIG;
        });
    }

    /**
     * Defers the application and firmware upload to loadFmApp inside runPinpadObservable, so it
     * runs only when switchMap subscribes.
     */
    private Observable<String> firmwareUpdate() {
        Log.d(TAG, "*** Update FW ***");
        return runPinpadObservable(pinpad -> loadFmApp(pinpad));
    }

    /**
     * Sends the application image and then the firmware image, whichever have records, and
     * restarts the pinpad afterwards. With neither record it returns at once without a restart.
     */
    private String loadFmApp(Pinpad pinpad) throws IOException {
        Log.d(TAG, "Updating application/fw :");
        List<UpdateVersion> updateVersions = new ArrayList<>();

        UpdateVersion application = updateConfigHelper.getUpdateVersionForConfigId("applicationVersion");
        if (application != null) {
            updateVersions.add(application);
        }

        UpdateVersion firmware = updateConfigHelper.getUpdateVersionForConfigId("firmwareVersion");
        if (firmware != null) {
            updateVersions.add(firmware);
        }

        // Returning the marker keeps loadUpdates' list complete even when nothing was uploaded.
        if (updateVersions.size() == 0) {
            return LOAD_FW_APP;
        }

        int bytesAvailable;
        try {
            for (UpdateVersion version : updateVersions) {
                counter++;
                counterLoadUpdatesPublisher.onNext(counter);
                InputStream is = updateConfigHelper.getInputStream(version);
                try {
                    Log.d(TAG, version.getConfigId() + " Counter = " + counter + "\n");
                    Log.d(TAG, "Updating ... " + version.getConfigId() + "\n");
                    // The image size is taken from available(), and the buffer is filled with a
                    // single read call.
                    bytesAvailable = is.available();

                    byte[] fw = new byte[bytesAvailable];

                    Log.d(TAG, "Updating ... " + bytesAvailable + "\n");
                    is.read(fw);
                    is.close();
                    // Each image is passed to sysUpdateFirmware on its own. The finally block
                    // closes the stream again even though it was closed just before, so a failure
                    // after opening still closes it.
                    pinpad.sysUpdateFirmware(fw);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException 1");
            e.printStackTrace();
            throw e;
        }

        try {
            // A restart failure is logged but not rethrown, so the step still returns its marker
            // and loadUpdates reports success.
            pinpad.sysRestart();
        } catch (IOException e) {
            Log.d(TAG, "IOException 2");
            e.printStackTrace();
        }
        Log.d(TAG, "Updating APP/FW complete");
        return LOAD_FW_APP;
    }

    @Override
    public void onDownloadUpdatesSuccess() {
        Log.d(TAG, "onDownloadUpdatesSuccess");
        // Guards against starting a second initialisation while loading is in progress; the flag
        // is set before initPinpad and cleared by loadUpdates' doFinally.
        if (!isUpdatesProcess) {
            isUpdatesProcess = true;
            initPinpad();
        }
    }

    /**
     * Forwards raw download progress from the helper to the update listener, on whatever thread
     * the helper calls back.
     */
    @Override
    public void onDownloadProgressUpdate(Integer progress) {
        if (miniPosUpdateListener != null) {
            miniPosUpdateListener.onDownloadUpdateProgress(progress);
        }
    }


    /**
     * Collects settings for the manager; build() turns them into a new MiniPosManager stored as
     * the shared instance. Each setter returns the builder for chaining.
     */
    public static class Builder {

        private Retrofit.Builder retrofitBuilder;
        private OkHttpClient.Builder okHttpBuilder;
        private Context context;
        private GsonBuilder gsonBuilder;
        private Boolean enableLogging;
        private String token;
        private String localDownloadUrl;
        private long expiredDownloadTimeMinutes;
        private FusedLocationProviderClient fusedLocationClient;

        /**
         * Defaults: logging off, expiry time 0 minutes, and a null local download URL unless
         * setLocalDownloadUrl is called.
         */
        private Builder(Context context, String token) {
            this.context = context;
            this.token = token;
            this.retrofitBuilder = new Retrofit.Builder();
            this.okHttpBuilder = new OkHttpClient().newBuilder();
            this.gsonBuilder = new GsonBuilder();
            this.enableLogging = false;
            this.expiredDownloadTimeMinutes = 0;
        }


        /**
         * Creates the manager instead of returning it; callers then use getInstance(). Calling it
         * again adds the interceptors again to the same OkHttp builder and replaces the stored
         * instance.
         */
        public void build() {
            /**Gson parse */
            Gson gson = gsonBuilder
                    .setDateFormat("yyyyMMdd HH:mm:ss Z")
                    .create();

            /**Http logging interceptor */
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY logs full request and response bodies; NONE turns the interceptor into a
            // pass-through.
            interceptor.setLevel(enableLogging ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            AcceptLanguageInterceptor acceptLanguageInterceptor = new AcceptLanguageInterceptor();
            AddCookiesInterceptor cookiesInterceptor = new AddCookiesInterceptor(this.token);


            // Application interceptors run in the order added: the cookie interceptor built with
            // the token first, then logging, then accept-language. Connect and read timeouts are
            // 60 seconds each.
            okHttpBuilder.addInterceptor(cookiesInterceptor)
                    .addInterceptor(interceptor)
                    .addInterceptor(acceptLanguageInterceptor)
                    .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(60 * 1000, TimeUnit.MILLISECONDS);


            // The location client is always created here, so getLastLocation only needs the
            // runtime permission checked in startTransaction.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

            new MiniPosManager(
                    this.context,
                    gson,
                    this.okHttpBuilder,
                    this.retrofitBuilder,
                    fusedLocationClient,
                    this.localDownloadUrl,
                    this.expiredDownloadTimeMinutes);
        }


        /**
         * Only read when build() runs; changes after build() have no effect.
         */
        public Builder setEnableLogging(boolean enableLogging) {
            this.enableLogging = enableLogging;
            return this;
        }

        /**
         * Passed to UpdateConfigHelper at construction and stays null if never set.
         */
        public Builder setLocalDownloadUrl(String localDownloadUrl) {
            this.localDownloadUrl = localDownloadUrl;
            return this;
        }

        /**
         * Passed to UpdateConfigHelper at construction; the default is 0.
         */
        public Builder setExpiredDownloadTimeMinutes(long expiredTime) {
            this.expiredDownloadTimeMinutes = expiredTime;
            return this;
        }
    }

    /**
     * Action run by runPrintAsync on an io thread with the printer manager's current Printer.
     */
    private interface PrinterRunnable {
        void run(Printer printer) throws IOException;
    }


    /**
     * Asynchronous refresh of the stored location. A null location clears the stored value, so
     * getLocationStr then falls back to "0.0,0.0" instead of reusing an old position. Failures
     * have no listener and leave the stored value unchanged.
     */
    private void getLastLocation() {
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        PreferenceProvider.setLastLocation(context, location);
                        Log.d(TAG, "Location lat=" + location.getLatitude() + " lng=" + location.getLongitude());
                    } else {
                        PreferenceProvider.setLastLocation(context, null);
                    }
                });
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; with it missing, getLastLocation is not called and the
     * stored location stays as it was.
     */
    private boolean checkUserPermission() {
        if (!isPermissionGranted()) {
            return false;
        }
        return true;
    }

    private boolean isPermissionGranted() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Returns latitude and longitude from the stored location, each with eight decimals in English
     * format, e.g. 1.5 and -2.25 give "1.50000000,-2.25000000".
     */
    private String getLocationStr() {
        Location lastLocation;
        lastLocation = PreferenceProvider.getLastLocation(context);
        if (lastLocation != null) {
            return String.format(Locale.ENGLISH, "%.8f", lastLocation.getLatitude()) + "," + String.format(Locale.ENGLISH, "%.8f", lastLocation.getLongitude());
        }

        // Used when no location has been stored, or when the last refresh returned null.
        return "0.0,0.0";
    }

}
