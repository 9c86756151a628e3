/*
 * Checks in parallel whether each device in a JSON list is reachable and streams one result per
 * device back over a Transport. Each device's class, and for native fiscal printers its
 * manufacturer, selects a TCP port and timeout. A port of 0 means an InetAddress reachability
 * check instead of a socket connect. ping blocks its caller until every check finishes and records
 * the last octet of each reachable IP in truePinged.
 */
package com.brarilio.transport.controllers

import android.util.Log
import com.brarilio.ingenico.IngenicoDriver
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder
import com.brarilio.transport.controllers.fiscal.maria.MariaDataHandler
import com.brarilio.transport.controllers.fiscal.posnet.PosnetDataHandler
import com.brarilio.transport.controllers.terminals.verifone.PinpadImpl
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import org.json.simple.JSONArray
import org.json.simple.JSONObject

object Pinger {

    data class PingedDevice(val id: String, val ip: String, val status: Boolean)

    val truePinged: MutableSet<Int> = mutableSetOf();

    /**
     * Returns a (port, timeout ms) pair. Only platform uses the device's own port, defaulting to
     * 2222. A native fiscal printer with an unknown or missing manufacturer gets (5555, 3000).
     */
    private fun getConnectionSettings(deviceClass: String?, manufacturer: String?, port: Int?): Pair<Int, Int> {
        // Return PORT and socket timeout by device settings

        return when (deviceClass) {
            "platform" -> Pair(port ?: 2222, 2000);
            "escpos", "star", "epson" -> Pair(EthernetFinder.ESCPOS_PORT, 1000);
            "posterbox" -> Pair(8888, 1000);
            "ingenicoUa" -> Pair(IngenicoDriver.DEFAULT_PORT, 1000);
            "verifone" -> Pair(PinpadImpl.PORT, 1000);
            "nativeFiscalPrinter" -> {
                when (manufacturer) {
                    "posnet" -> Pair(PosnetDataHandler.PORT, 3000);
                    "maria" -> Pair(MariaDataHandler.COMMUNICATION_PORT, 3000);
                    "unisystem" -> Pair(21700, 3000);
                    else -> Pair(5555, 3000);
                }
            }
            "visScales" -> Pair(9761, 3000);
            else -> Pair(0, 1_000);
        }
    }

    private fun tryConnect(ip: String, port: Int, timeout: Int): Boolean {
        return try {
            // use closes the socket right after connect. A refusal, a timeout or an unresolvable
            // host all end up as false.
            Socket().use {
                it.connect(InetSocketAddress(ip, port), timeout);
            };

            true;
        } catch (e: Exception) {
            Log.e("Pinger", e.message ?: "No message error");
            false;
        }
    }

    private fun tryPing(ip: String, timeout: Int): Boolean {
        return try {
            val address = InetAddress.getByName(ip);

            address.isReachable(timeout);
        } catch (e: Exception) {
            Log.e("Pinger", e.message ?: "No message error");
            false;
        }
    }

    private fun parseAndPing(device: JSONObject): PingedDevice {
        val id = "${device["id"]}";
        val ip = "${device["ip"]}".replace("TCP:", "");
        val deviceClass = (device["deviceClass"] as? String) ?: (device["type"] as? String);
        val manufacturer = device["manufacturer"] as? String;
        val port = (device["port"] as? Number)?.toInt();

        val (pingPort, pingTimeout) = getConnectionSettings(deviceClass, manufacturer, port);
        // 0 means ping. Any other is connect
        val pingStatus = if (pingPort == 0) tryPing(ip, pingTimeout) else tryConnect(ip, pingPort, pingTimeout);

        return PingedDevice(id, ip, pingStatus);
    }

    fun ping(devices: JSONArray, transport: Transport) {
        var pingedLength = devices.size;

        // subscribeOn inside flatMap runs each check on its own io thread, so results arrive in
        // completion order rather than input order. blockingSubscribe delivers them on the calling
        // thread.
        Observable.fromIterable(devices).flatMap {
            Observable.just(it as JSONObject)
                    .subscribeOn(Schedulers.io())
                    .map { device -> parseAndPing(device) }
        }.blockingSubscribe(object : DisposableObserver<PingedDevice>() {
            override fun onComplete() {
                Log.i("Pinger", "Complete");
            }

            override fun onNext(result: PingedDevice) {
                Log.i("Pinger", "Pinged ${result.id} at ${result.ip} => ${result.status}");

                if (result.status) {
                    truePinged.add(result.ip.substringAfterLast(".").toInt());
                }

                pingedLength -= 1;
                val resp = mapOf("id" to result.id, "success" to result.status)

                // The flag stays true until the last result; for example, three devices send true,
                // true, false. An empty array sends nothing at all.
                transport.answer(JSONObject(resp), pingedLength != 0);
            }

            // A non-object element ends the whole stream here, and no further answers are sent.
            override fun onError(e: Throwable) {
                Log.e("Pinger", "Cannot ping ${e.message}");
            }
        });
    }
}
