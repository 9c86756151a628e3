/*
 * Gathers device, network, version and install-time details into one JSON object, hands its string
 * to WebViewHelper.saveHash, and builds the custom user agent. createAppCredentialsInfo drives the
 * flow: createDeviceInfoObject adds the non-empty Build fields, then merges the Wi‑Fi, version and
 * install-time objects from the private helpers. The install and update times are persisted in
 * shared preferences, so they keep their first-recorded values across calls.
 */
package com.brarilio

import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import com.brarilio.helpers.WebViewHelper
import com.brarilio.transport.future.getLocalIp

import java.util.Locale

import org.json.simple.JSONObject

object Util {

    private const val CUSTOM_USER_AGENT = "Poster/%s Android/%s"
    /**
     * Reported as localIP when the local address cannot be read.
     */
    const val DEFAULT_NO_IP = "0.0.0.0";

    fun createAppCredentialsInfo(context: Context) {
        val jsonObject = createDeviceInfoObject(context)
        WebViewHelper.saveHash(jsonObject.toJSONString())
    }


    private fun createDeviceInfoObject(context: Context): JSONObject {
        val jsonObject = JSONObject()

        // Null or empty Build values are left out rather than written as empty keys.
        if (!Build.HOST.isNullOrEmpty()) jsonObject["host"] = Build.HOST
        if (!Build.TAGS.isNullOrEmpty()) jsonObject["tags"] = Build.TAGS
        if (!Build.TYPE.isNullOrEmpty()) jsonObject["type"] = Build.TYPE
        if (!Build.USER.isNullOrEmpty()) jsonObject["user"] = Build.USER
        if (!Build.MODEL.isNullOrEmpty()) jsonObject["model"] = Build.MODEL
        if (!Build.BRAND.isNullOrEmpty()) jsonObject["brand"] = Build.BRAND
        if (!Build.BOARD.isNullOrEmpty()) jsonObject["board"] = Build.BOARD
        if (!Build.DEVICE.isNullOrEmpty()) jsonObject["device"] = Build.DEVICE
        if (!Build.DISPLAY.isNullOrEmpty()) jsonObject["display"] = Build.DISPLAY
        if (!Build.HARDWARE.isNullOrEmpty()) jsonObject["hardware"] = Build.HARDWARE
        if (!Build.FINGERPRINT.isNullOrEmpty()) jsonObject["fingerprint"] = Build.FINGERPRINT
        if (!Build.MANUFACTURER.isNullOrEmpty()) jsonObject["manufacturer"] = Build.MANUFACTURER

        // putAll lets later maps overwrite earlier keys, but the three helpers use distinct keys.
        jsonObject.putAll(getWiFiInfo(context))
        jsonObject.putAll(getVersionData(context))
        jsonObject.putAll(getApplicationInfo(context))

        return jsonObject
    }

    private fun getWiFiInfo(context: Context): JSONObject {

        val jsonObject = JSONObject()
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // A known SSID comes wrapped in double quotes, e.g. "\"Shop\"" becomes "Shop";
            // "<unknown ssid>" is returned when there is no connection or no permission to read
            // it.
            val ssid = wifiInfo.ssid.replace("\"", "")
            if (ssid != "<unknown ssid>") {
                jsonObject["wifi_connected"] = true
                jsonObject["wifi_ssid"] = ssid
            } else {
                jsonObject["wifi_connected"] = false
            }
        } catch (e: Exception) {

            // Any failure, including a null Wi‑Fi service failing the cast, marks Wi‑Fi as
            // disconnected.
            Log.e("EXCEPTION:", e.message ?: e.toString())
            Log.d("WIFI CONNECTION:", "DISCONNECTED")
            jsonObject["wifi_connected"] = false
        }

        var localIp = DEFAULT_NO_IP
        // Any exception from getLocalIp is swallowed, and the default address stays.
        try {
            localIp = context.getLocalIp()
        } catch (e: Exception) {}
        jsonObject["localIP"] = localIp

        return jsonObject
    }

    /**
     * Returns the integer versionCode, or 1 if the package lookup fails; getUserAgent is its only
     * caller here.
     */
    private fun getVersionName(context: Context): Int {
        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            1
        }
    }

    private fun getVersionData(context: Context): JSONObject {
        val version = JSONObject()

        // On lookup failure the object stays empty, so versionCode and versionName are absent from
        // the device info.
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version["versionCode"] = pInfo.versionCode
            version["versionName"] = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }

    const val INSTALL_AND_UPDATE_BUNDLE = "install_bundle"
    private const val INSTALL = "install_time"
    const val UPDATE = "update_time"

    private fun getApplicationInfo(context: Context): JSONObject {
        val pref = context.getSharedPreferences(INSTALL_AND_UPDATE_BUNDLE, Context.MODE_PRIVATE)

        val prefEditor = pref.edit()

        // On the first call both keys are missing, so both default to the current time and are
        // written back; later calls read and rewrite the same values, so nothing here ever
        // advances them.
        val install = pref.getLong(INSTALL, System.currentTimeMillis())

        val update = pref.getLong(UPDATE, System.currentTimeMillis())

        prefEditor.putLong(INSTALL, install)
        prefEditor.putLong(UPDATE, update)
        prefEditor.apply()

        val info = JSONObject()
        info[INSTALL] = install
        info[UPDATE] = update
        return info
    }

    /**
     * For example, versionCode 42 on release "11" gives "Poster/42 Android/11".
     */
    fun getUserAgent(context: Context): String {
        return String.format(Locale.US, CUSTOM_USER_AGENT,
            getVersionName(context),
            Build.VERSION.RELEASE)
    }
}
