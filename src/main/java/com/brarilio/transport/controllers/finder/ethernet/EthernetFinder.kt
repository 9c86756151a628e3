/*
 * Scans the local subnet for network devices and sends each one it finds to the transport as JSON.
 * search reads the local IP and, if there is no connection, answers with an error and stops.
 * Otherwise it excludes host numbers already taken by the Star printer search, the UDP probe,
 * Pinger and the phone's own address. It runs each probe from genChecker against every remaining
 * host in parallel on the io scheduler, and finishes one probe before starting the next. Each
 * found device is sent at once and recorded so later probes skip its IP; a final answer with the
 * logs ends the search.
 */
package com.brarilio.transport.controllers.finder.ethernet

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brarilio.helpers.Logger
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.Pinger
import com.brarilio.transport.controllers.finder.bluetooth.BluetoothFinder
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.UdpSearcher
import com.brarilio.transport.controllers.fiscal.maria.MariaDriver
import com.brarilio.transport.controllers.fiscal.posnet.PosnetDriver
import com.brarilio.transport.controllers.fiscal.unisystem.UnisystemDriver
import com.brarilio.transport.controllers.ingenico.IngenicoHelper
import com.brarilio.transport.controllers.printers.star.StarSearcher
import com.brarilio.transport.controllers.terminals.verifone.VerifoneController
import com.brarilio.transport.future.Optional
import com.brarilio.transport.future.getLocalIp
import com.brarilio.transport.future.sleep
import com.brarilio.ui.MainActivity
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object EthernetFinder {
    private const val VIS_PORT = 9761
    private const val ERROR_NO_CONNECTION = "No network connection"
    const val ESCPOS_PORT = 9100

    /**
     * Collects JSON for devices found during the current search and is emptied when that search
     * completes.
     */
    internal val devices = JsonArray()
    /**
     * search only resets this to false, both on the no-connection exit and on completion.
     */
    var searchIsRunning = AtomicBoolean(false)
    var usesFiscal = false
    var shouldSearchPayTerminals = true

    /**
     * Stored uppercased with Locale.US, so "ua" still matches the "UA" branch in genChecker
     * whatever the device locale.
     */
    var country = ""
        set(new) {
            field = new.uppercase(Locale.US)
        }

    /**
     * Builds the ordered probe list with ESCPOS first. UA adds the fiscal drivers when usesFiscal
     * is set, the pay terminals when shouldSearchPayTerminals is set, and Libra-VIS in either
     * case. PL adds Posnet, and any other country gets ESCPOS alone. search treats a thrown
     * exception as not found.
     */
    private fun genChecker(): MutableList<Pair<String, (String) -> EthernetDevice?>> {
        val checker: MutableList<Pair<String, (String) -> EthernetDevice?>> = mutableListOf(
            Pair("ESCPOS", ::checkESCPOS)
        )
        when (country) {
            "UA" -> {
                if (usesFiscal) {
                    checker.add(Pair("MINI-FP", UnisystemDriver.Companion::checkUnisystem))
                    checker.add(Pair("MARIA", MariaDriver.Companion::checkMaria))
                }
                if (shouldSearchPayTerminals) {
                    checker.add(Pair("INGENICO", IngenicoHelper::checkIngenico))
                    checker.add(Pair("VERIFONE", VerifoneController.Companion::checkVerifone))
                }
                checker.add(Pair("Libra-VIS", ::checkLibraVis))
            }
            "PL" -> {
                checker.add(Pair("Posnet", PosnetDriver.Companion::checkPosnet))
            }
        }
        return checker
    }

    private fun checkESCPOS(ip: String): EthernetDevice? {
        // Returns null when no printer name is read, so the host counts as not an ESC/POS printer.
        val printerName = FinderHelper.getPrintersName(ip) ?: return null

        Log.e("NAME", printerName)
        val finderHelper = FinderHelper()
        // Falls back to the IP as the device id when no MAC is returned.
        val mac = finderHelper.requestMac(ip) ?: ip

        return EthernetDevice(finderHelper.checkPrintersName(printerName), mac, "printer", "escpos", "lan", ip, ESCPOS_PORT)
    }

    /**
     * A successful TCP connect to VIS_PORT within 2000 ms counts as a find; a failed connect
     * throws and search maps that to null.
     */
    private fun checkLibraVis(ip: String): EthernetDevice {
        Socket().use {
            it.connect(InetSocketAddress(ip, VIS_PORT), 2000)
            return EthernetDevice("VIS", ip, "scales", "visScales", "lan", ip, VIS_PORT)
        }
    }

    fun search(activity: MainActivity, transport: Transport) {
        val ip = getLocalIp(activity)
        val subnet = ip.substringBeforeLast('.')
        val logger = Logger("searchDevices")
        if (subnet == "0.0.0") {
            logger.setLogs(ERROR_NO_CONNECTION)
            val res = JsonObject()
            res.addProperty("error_code", -1)
            res.addProperty("error_text", ERROR_NO_CONNECTION)
            res.add("log", logger.getLogs())
            transport.newAnswer(res, false)
            searchIsRunning.set(false)
            return
        }

        val startTime = System.currentTimeMillis()
        val starIpEndings = StarSearcher.searchLanStars(activity, transport)
        val checker = genChecker()
        Log.i("SEARCH_ETH", "Start searching Ethernet devices")

        // If the UDP probe fails, the error is recorded and no hosts are excluded, so TCP probing
        // still runs.
        val udpIps: List<Int> = try {
            UdpSearcher(transport, logger, country, activity).sendPackets(ip)
        } catch (e: Exception) {
            val message = e.message
            Log.e("UDP_CRASH", message ?: "No message")
            FirebaseCrashlytics.getInstance().recordException(e)
            listOf()
        }
        val afterTime = System.currentTimeMillis()

        val ownIp = ip.substringAfterLast('.').toInt()
        val truePinged = starIpEndings + udpIps + Pinger.truePinged + ownIp

        // truePinged is a new list built by concatenation, so clearing Pinger's list here does not
        // empty it.
        Pinger.truePinged.clear()
        // Checking all IPs
        val ips = (2..254).toList().filter { !truePinged.contains(it) }
        // Synchronized because io threads read it while onNext adds found IPs.
        val rawIps: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        Log.i("SEARCH_ETH", "Search EthernetDevices IPs: $ips")
        // The outer stream has no scheduler and blockingSubscribe waits per probe, so probes run
        // one after another and search returns only after onComplete.
        Observable.fromIterable(checker).map { (name, checkIp) ->
            Log.i("SEARCH", "Looking for $name")
            // Search checked IPs
            Observable.fromIterable(ips).flatMap { i ->
                sleep(25)
                // With subnet 192.168.1 and i = 5 this is 192.168.1.5. The 25 ms sleep above
                // spaces out launches, so dispatching 253 hosts takes over 6 seconds per probe.
                val checkingIp = "$subnet.$i"
                Observable.just(checkingIp).subscribeOn(Schedulers.io()).map {
                    // Optional is used because RxJava 2 streams cannot emit null; an exception or
                    // an already found IP becomes an empty value.
                    Optional(try {
                        // Skips hosts an earlier probe already identified, so one IP is not
                        // reported as two devices.
                        if (!rawIps.contains(checkingIp)) {
                            checkIp(checkingIp)
                        } else { null }
                    } catch (_: Exception) { null })
                }
            }.blockingSubscribe(object : DisposableObserver<Optional<EthernetDevice>>() {
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    val message = e.message
                    Log.e("SEARCH_ERROR", message ?: "No message exception")
                }
                override fun onComplete() {this.dispose()}
                override fun onNext(found: Optional<EthernetDevice>) {
                    val device = found.value ?: return
                    rawIps.add(device.ip)
                    Log.i("SEARCH", "$name - ${device.ip} - ${device.id}")
                    val jsonObject = device.toJSON()
                    logger.setSearch("$jsonObject\n")
                    devices.add(jsonObject)
                    val res = JsonObject().apply {
                        val arr = JsonArray()
                        arr.add(jsonObject)
                        add("devices", arr)
                    }
                    // Each device is sent at once as a partial answer before the search ends.
                    transport.newAnswer(res, true)
                }
            })
            name
        }.subscribe(object : DisposableObserver<String>() {
            override fun onError(e: Throwable) {
                e.printStackTrace()
                val message = e.message
                Log.e("SEARCH_ERROR", message ?: "No message exception")
            }
            override fun onComplete() {
                val endTime = System.currentTimeMillis()
                kotlin.run {
                    Log.i("SEARCH",
                        "UDP: ${afterTime - startTime}, TCP: ${endTime - afterTime}, FULL: ${endTime - startTime}"
                    )
                }
                logger.setLogs()
                val res = JsonObject().apply {
                    add("devices", JsonArray())
                    add("log", logger.getLogs())
                }
                // The second argument is whether the Bluetooth search is still running.
                transport.newAnswer(res, BluetoothFinder.searchIsRunning.get())
                searchIsRunning.set(false)
                // Empties the shared array so the next search starts fresh.
                devices.removeAll { true }
                this.dispose()
            }
            override fun onNext(checkerName: String) {
                // Pauses one second after each probe finishes before the next one starts.
                sleep(1000)
                Log.i("SEARCH", "Finished searching $checkerName.")
            }
        })
    }
}
