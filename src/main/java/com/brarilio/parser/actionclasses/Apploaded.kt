/*
 * Applies the app-loaded settings sent as a command. parse reads the "data" object into fields and
 * must succeed before execute, which reads those lateinit fields. execute saves the values to the
 * config database and passes country and fiscal flags to the Ethernet and Bluetooth finders. It
 * turns raster printing and Bluetooth off by matching the account against fixed lists. It then
 * optionally signs the account into Intercom, tags crash and analytics reports, and starts the
 * card terminal and payment SDK hooks.
 */
package com.brarilio.parser.actionclasses

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.ui.SdkLifecycle
import com.brarilio.helpers.ValuesHelper
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.parser.model.IAction
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.bluetooth.BluetoothFinder
import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder
import com.brarilio.transport.controllers.printers.escpos.Escpos
import com.brarilio.transport.controllers.terminals.zalsavel.ZalsaVel
import com.brarilio.transport.controllers.terminals.verifone.VerifoneController
import com.brarilio.ui.MainActivity
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import androidx.lifecycle.ProcessLifecycleOwner
import org.json.simple.JSONObject

class Apploaded : IAction {

    /**
     * Defaults to true, and parse keeps it true when the key is absent, so Intercom is set up
     * unless the settings explicitly disable it.
     */
    private var allowedIntercom: Boolean = true

    private lateinit var lang: String
    private lateinit var tabletID: String
    private lateinit var account: String
    private lateinit var country: String
    private var usesFiscal: Boolean = false

    companion object {
        private const val LANG = "lang"
        private const val TABLET_ID = "spot_tablet_id"
        private const val ACCOUNT = "COMPANY_ID"
        private const val COUNTRY = "country"
        private const val USES_FISCALITY = "uses_fiscality"
        private const val ALLOWED_INTERCOM = "isAllowedIntercom"
        private const val SETTINGS = "data"

        /**
         * Accounts whose printers get raster output; matching is exact string equality.
         */
        private val rasterNeeded = arrayOf(
            "restaurant-alpha",
            "restaurant-beta"
        )

        /**
         * Accounts for which Bluetooth transport is turned off.
         */
        private val blDisabledClients = arrayOf(
            "restaurant-gamma"
        )

        /**
         * Language codes that pick the regional Intercom credentials; any other code, e.g. "en",
         * uses the global pair.
         */
        private val notGlobalIntercom = arrayOf(
            "ru",
            "ua"
        )
    }

    private fun initIntercom(application: Application) = when (lang in notGlobalIntercom) {
        false -> Pair(
            "android_sdk-PLACEHOLDER_GLOBAL_API_KEY",
            "PLACEHOLDER_GLOBAL_APP_ID"
        )
        true -> {
            Pair(
                "android_sdk-PLACEHOLDER_REGIONAL_API_KEY",
                "PLACEHOLDER_REGIONAL_APP_ID"
            )
        }
    }.let { (apiKey, appId) ->
        Intercom.initialize(application, apiKey, appId)
    }

    /**
     * Logs out any previous user first so the identity matches the current account, then hides the
     * launcher and in-app messages until ShowIntercom reveals them.
     */
    private fun setIntercomClient(account: String) {
        Intercom.client().apply {
            logout()
            registerIdentifiedUser(
                Registration.create().withUserId(
                    account + ".vendor.example"
                )
            )
            setLauncherVisibility(Intercom.Visibility.GONE)
            setInAppMessageVisibility(Intercom.Visibility.GONE)
        }
    }

    override fun execute(activity: MainActivity) {
        ValuesHelper.setLang(lang, activity)

        DatabaseHandler.getInstance().apply {
            setConfigValue("spotTabletId", tabletID)
            setConfigValue("lang", lang)
            setConfigValue("account", account)
            setConfigValue("country", country)
            // Stored as the text "true" or "false".
            setConfigValue("usesFiscal", usesFiscal.toString())
            addZreportToConfig()
        }

        EthernetFinder.usesFiscal = usesFiscal
        EthernetFinder.country = country
        BluetoothFinder.country = country

        Escpos.RASTER = (
            account in rasterNeeded
        )
        Transport.isBluetoothDisabled = (
            account in blDisabledClients
        )

        if (allowedIntercom) {
            initIntercom(activity.application)
            setIntercomClient(account)
        }

        (account + tabletID).let {
            // The id joins account and tablet id with no separator, e.g. "acme" and "12" give
            // "acme12".
            FirebaseCrashlytics.getInstance().setUserId(it)
            FirebaseAnalytics.getInstance(activity).setUserId(it)
        }
        // The terminal is initialised only when the tablet id is a whole number in
        // -32768..32767; other values, e.g. "null" when the key is missing, skip it.
        tabletID.toShortOrNull()?.let { VerifoneController.init(it) }
        ZalsaVel.observeAuth(activity)
        ProcessLifecycleOwner.get().lifecycle.addObserver(SdkLifecycle(ZalsaVelSDK.Instance))
    }

    override fun parse(jsonObject: JSONObject): Boolean {
        (jsonObject[SETTINGS] as? JSONObject)?.let {
            // String templates turn a missing key into "null", so a value is never absent here;
            // lang then reads "null" and still passes the check below.
            lang = "${it[LANG]}"
            tabletID = "${it[TABLET_ID]}"
            country = "${it[COUNTRY]}"
            account = "${it[ACCOUNT]}"
            // toBoolean is true only for "true" in any letter case, so a missing key gives false.
            usesFiscal = "${it[USES_FISCALITY]}".toBoolean()
            allowedIntercom = if (!it.containsKey(ALLOWED_INTERCOM)) true
            else "${it[ALLOWED_INTERCOM]}".toBoolean()
        } ?: return false

        return lang.isNotEmpty()
    }
}
