/*
 * Starts the app process: sets a static context, installs a global RxJava error handler, starts
 * Firebase and binds HardwareBinder. It also runs the two payment SDK inits outside Robolectric,
 * takes a Wi‑Fi multicast lock, and starts two services plus the HTTP tube. Each start that can
 * fail has its own try, so one failure does not stop the rest. Databases are set up on demand
 * through initDB, and onTerminate releases the lock and disposes the binder before the base class
 * destroys the WebViews.
 */
package com.brarilio

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import androidx.multidex.MultiDex

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.helpers.database.daos.FiscalReceiptDao
import com.brarilio.helpers.database.daos.LogsDao
import com.brarilio.helpers.database.daos.MainDb
import com.brarilio.network.MessagingService
import com.brarilio.network.MulticastServer
import com.brarilio.transport.controllers.websockets.HttpTube
import com.brarilio.transport.controllers.websockets.WSTube
import com.brarilio.util.hardwarebinders.HardwareBinder
import com.sumup.merchant.reader.api.SumUpState

import io.reactivex.plugins.RxJavaPlugins

class MainApplication : AbstractSingleWebViewApplication() {

    lateinit var hardwareBinder: HardwareBinder
        private set

    companion object {
        @JvmStatic
        var context: Context? = null
            private set
        @JvmStatic
        val isRoboUnitTest: Boolean
            get() = "robolectric" == Build.FINGERPRINT
    }

    val tube = WSTube()
    val httpTube = HttpTube()

    override fun onCreate() {
        super.onCreate()

        context = this@MainApplication

        // Replaces RxJava's default handling of errors that no subscriber can receive, which would
        // otherwise crash the process; such errors are only printed.
        RxJavaPlugins.setErrorHandler { throwable -> print(throwable.toString()); throwable.printStackTrace()}

        FirebaseApp.initializeApp(applicationContext)

        hardwareBinder = HardwareBinder(this).apply {
            bind()
        }

        if (!isRoboUnitTest) {
            SumUpState.init(this)
            initZalsavel()
        }

        val wifi = getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (wifi != null) {
            // Lets Wi‑Fi deliver multicast packets to this app until the lock is released in
            // onTerminate; it stays null if the Wi‑Fi service is unavailable.
            lock = wifi.createMulticastLock("Platforma")
            lock!!.acquire()
        }

        // Each service start has its own try, so a failure is recorded to Crashlytics without
        // skipping the later steps.
        try {
            startService(Intent(this, MulticastServer::class.java))
        } catch (e: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }

        try {
            startService(Intent(this, MessagingService::class.java))
        } catch (e: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
        try {
            // Failures here are only logged, not reported to Crashlytics.
            httpTube.start()
        } catch (e: Exception) {
            Log.e(
                "PLS",
                "Cannot start PLS " + (e.message ?: e.toString())
            )
            e.printStackTrace()
        }
    }

    override fun onTerminate() {
        lock?.release()
        hardwareBinder.dispose()
        super.onTerminate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private var lock: WifiManager.MulticastLock? = null
    private var dbAreInitialized: Boolean = false
    /**
     * The first call builds one MainDb shared by both DAOs; the flag is set only after every step
     * returns, so an exception leaves it false and a later call redoes all steps.
     */
    fun initDB() {
        if (dbAreInitialized)
            return
        else {
            val db = MainDb(this)
            DatabaseHandler.init(this)
            FiscalReceiptDao.init(db)
            LogsDao.init(db)

            dbAreInitialized = true
        }
    }

    private fun initZalsavel() {
        val clientId = getString(R.string.client_id)
        val redirectUrlScheme = getString(R.string.redirect_url_scheme)
        val redirectUrlHost = getString(R.string.redirect_url_host)

        val redirectUrl = "$redirectUrlScheme://$redirectUrlHost"
        ZalsaVelSDK.init(this, clientId, redirectUrl)
    }
}
