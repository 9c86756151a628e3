/*
 * Provides independent top-level helpers used across the transport code: local IPv4 lookup,
 * big-endian byte conversions, JSON and Transport reply shortcuts, a blocking sleep, Bluetooth
 * device properties and rounding to hundredths. getLocalIp falls back to getLocalIpFromInterfaces,
 * and both Transport helpers reply through answer.
 */
package com.brarilio.transport.future

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Log
import com.brarilio.helpers.HostSettings
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.Device
import java.io.InputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.ByteBuffer
import kotlin.math.roundToLong
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * JvmName is needed because this extension compiles to a static getLocalIp(Context), the same JVM
 * signature as the plain function below.
 */
@JvmName("getLocalIpOf")
fun Context.getLocalIp() = getLocalIp(this)
fun getLocalIp(context: Context) : String{
    HostSettings.localIp()?.let { return it }
    val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    var result = Formatter.formatIpAddress(wm.connectionInfo.ipAddress)
    if (result == "0.0.0.0"){
        result = getLocalIpFromInterfaces()
    }
    return result
}

fun getLocalIpFromInterfaces() : String {
    try {
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val addresses = interfaces.nextElement().inetAddresses
            while (addresses.hasMoreElements()) {
                val address = addresses.nextElement()
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    val result = address.hostAddress
                    if (result != "0.0.0.0") return result
                }
            }
        }
    } catch (e: SocketException) {
        e.printStackTrace()
        Log.i("NetworkLocalIp", "Cannot get local ip because " + (e.message ?: e.toString()))
    }
    return "0.0.0.0"
}


/**
 * Each number is narrowed by toByte, keeping only the low 8 bits: 300 becomes 44.
 */
fun Collection<Number>.toByteArray(): ByteArray{
    return this.map { it.toByte() }.toTypedArray().toByteArray()
}

/**
 * Each argument becomes one element in order; an array passed as an argument is added as a single
 * element, not flattened.
 */
fun JSONArray(vararg internals: Any): JSONArray{
    val result = JSONArray()
    internals.forEach {
        result.add(it)
    }
    return result
}

/**
 * An interruption is logged and the sleep simply ends early, so polling loops continue.
 */
fun sleep(millis: Long){
    try {
        Thread.sleep(millis)
    } catch (e: Exception) {
        Log.e("Ext","I get no sleep " + (e.message ?: e.toString()))
    }
}

/**
 * ByteBuffer reads big-endian from the first four bytes: [0,0,1,0] gives 256, and with reverse it
 * gives 65536; fewer than four bytes throws.
 */
fun ByteArray.toInt(reverse: Boolean = false): Int{
    return ByteBuffer.wrap(if (reverse) this.reversedArray() else this).int
}

/**
 * Big-endian, so 1 becomes [0,0,0,1], or [1,0,0,0] with reverse; the Short and Long versions below
 * work the same with 2 and 8 bytes.
 */
fun Int.toByteArray(reverse: Boolean = false): ByteArray{
    val result = ByteBuffer.allocate(4).putInt(this).array()
    return if (reverse) result.reversedArray() else result
}

fun Short.toByteArray(reverse: Boolean = false): ByteArray{
    val result = ByteBuffer.allocate(2).putShort(this).array()
    return if (reverse) result.reversedArray() else result
}


fun Long.toByteArray(reverse: Boolean = false): ByteArray{
    val result = ByteBuffer.allocate(8).putLong(this).array()
    return if (reverse) result.reversedArray() else result
}

/**
 * Pairs apply in map order, each to the previous output, so with {"a"→"b","b"→"c"} in that order
 * "a" becomes "c".
 */
fun String.replace(oldToNew: Map<String, String>): String {
    var result = this
    for (pair in oldToNew) {
        result = result.replace(pair.key, pair.value)
    }
    return result
}

/**
 * Wraps one device as {"devices":[device]}; the second answer argument is !isLast, so it is true
 * for every device except the last.
 */
fun Transport.sendDevice(device:Device, isLast: Boolean = false){
    answer(JSONObject(mapOf("devices" to JSONArray(device.toJSON()))),!isLast)
}

fun Exception.logSelf(tag: String, description: String = ""){
    Log.e(tag, description + " " +(message ?: this.toString()))
    printStackTrace()
}

/**
 * True only when one read fills the whole buffer; a short read, end of stream (-1) or any
 * exception gives false.
 */
fun InputStream.safeRead(data: ByteArray): Boolean {
    var result = 0
    try{
        result = this.read(data)
    }
    catch (e: Exception) {}
    return result == data.size
}

val BluetoothDevice.isBonded: Boolean
    get() = this.bondState == BluetoothDevice.BOND_BONDED

/**
 * The receiver unregisters itself after the first delivery that has a non-null context and intent,
 * so block runs once.
 */
fun broadcastReceiver(block: (Context, Intent) -> Unit): BroadcastReceiver =
        object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                if ((context != null) && (intent != null)){
                    block(context,intent)
                    context.unregisterReceiver(this)
                }
            }
        }

/**
 * Gives "alias [name]" when an alias is set and differs from the name, for example "Kitchen
 * [BT01]"; otherwise just the name.
 */
val BluetoothDevice.aliasOrName: String
    get() {
        val alias = this.alias?.let {
            if (it == name) null
            else it
        }
        return alias?.let { it + " [" + this.name + "]" } ?: this.name
    }

/**
 * Converts to hundredths with round-half-up; 12.34f is widened to about 1233.99996 after
 * multiplying and rounds to 1234.
 */
fun Float.toMoney(): Long{
    return (this * 100.0).roundToLong()
}

fun Double.toMoney(): Long{
    return (this * 100).roundToLong()
}

fun Transport.sendError(errorCode: Int = 1, text: String = ""){
    answer(JSONObject(mapOf("error_code" to errorCode, "error_text" to text)), false)
}
