/*
 * Runs an IntentService that broadcasts sync messages over UDP and hands received ones to the app.
 * Outgoing text from an intent is framed by createSync and sent from a single-thread executor on
 * SEND_PORT to the broadcast address on RECEIVE_PORT. A listener thread reads RECEIVE_PORT, skips
 * the device's own packets, reassembles each framed message and rebroadcasts it as an
 * ACTION_RECEIVE_DATA intent limited to this package. Sockets, listener thread and executor live
 * in the companion, shared by every instance of the service.
 */
package com.brarilio.transport.controllers.offlineSync

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.brarilio.helpers.HostSettings
import com.brarilio.transport.future.getLocalIp
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class UdpTube : IntentService("OFFLINE_SYNC_SERVICE") {
    private fun sendMessageToFront(message: String) {
        val intent = Intent(ACTION_RECEIVE_DATA)
        intent.setPackage(packageName)
        intent.putExtra(DATA_PARAM, message)
        sendBroadcast(intent)
    }

    // Returns null for packets sent by this device itself
    private fun receivePacket(): ByteArray? {
        // The buffer starts zeroed and the packet length is not used, so trailing zero bytes are
        // trimmed to find where the data ends.
        val buffer = ByteArray(4096)
        val packet = DatagramPacket(buffer, buffer.size, InetAddress.getByName(BROADCAST_IP), RECEIVE_PORT)

        receiveSocket!!.receive(packet)

        return if (packet.address.hostAddress == getLocalIp(applicationContext)) {
            null
        } else {
            buffer.dropLastWhile { it.compareTo(0) == 0 }.toByteArray()
        }
    }

    private fun receiveFull(fullSize: Int, initialSize: Int): ByteArray {
        val byteArrayOutput = ByteArrayOutputStream()
        var size = initialSize

        // Counts initialSize toward the total but writes only the later packets, and keeps reading
        // until the count reaches fullSize, so it blocks while no further packets arrive.
        while (size < fullSize) {
            val packetData = receivePacket() ?: continue

            size += packetData.size
            byteArrayOutput.write(packetData)
        }

        return byteArrayOutput.toByteArray()
    }

    // Packet layout: STX, two-byte message size, message bytes
    private fun parseMessage(packet: ByteArray): String? {
        val byteArrayOutput = ByteArrayOutputStream()

        if (packet[0] != STX) return null

        // The size is read in ByteBuffer's default byte order, the same order createSync writes it
        // in, and masked to 0..65535. Bytes 0x03, 0x00, 0x05 followed by "hello" give size 5 with
        // all data present.
        val messageSize = ByteBuffer.wrap(packet.copyOfRange(1, 3)).short.toInt() and 0xFFFF
        var messageData = packet.copyOfRange(3, packet.size)

        byteArrayOutput.write(messageData)

        if (messageSize > messageData.size) {
            messageData = receiveFull(messageSize, messageData.size)
            byteArrayOutput.write(messageData)
        }

        return byteArrayOutput.toString("UTF-8")
    }

    private fun startListening() {
        // The null check keeps one listener across repeated onStartCommand calls.
        if (receiveThread != null) return

        receiveThread = thread(name = "OFFLINE_SYNC_THREAD") {
            try {
                // use closes the receive socket when the loop throws. That is why the handler
                // below waits a second, recreates the sockets, clears receiveThread and starts a
                // new listener.
                receiveSocket.use {
                    while (true) {
                        val packet = receivePacket() ?: continue

                        Log.i(TAG, "RECEIVED PACKET ${packet.size}")

                        val message = parseMessage(packet) ?: continue

                        Log.i(TAG, "RECEIVED MESSAGE WITH LENGTH ${message.length}")

                        sendMessageToFront(message)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: e.toString())
                Thread.sleep(1000);

                initSockets();
                receiveThread = null
                startListening();
            }
        }
    }

    private fun initSockets() {
        try {
            if (sendSocket.isNotInitializedOrIsClosed()) {
                // The socket is created unbound so reuseAddress can be set before bind; each
                // socket is replaced only when missing or closed.
                sendSocket = DatagramSocket(null).apply {
                    reuseAddress = true
                    broadcast = true
                    bind(InetSocketAddress(SEND_PORT))
                }
            }

            if (receiveSocket.isNotInitializedOrIsClosed()) {
                receiveSocket = DatagramSocket(null).apply {
                    receiveBufferSize = 4096
                    reuseAddress = true
                    broadcast = true
                    bind(InetSocketAddress(RECEIVE_PORT))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "CANNOT INIT SOCKETS ${e.message ?: e.toString()}")
        }
    }

    private fun createSync(message: String): ByteArray {
        val out = ByteArrayOutputStream()
        val payload = message.toByteArray()
        val sizeLittleEndian = ByteBuffer.allocate(2).putShort(payload.size.toShort()).array()

        out.write(byteArrayOf(STX))
        out.write(sizeLittleEndian)
        out.write(payload)

        return out.toByteArray()
    }

    // Retries every second until the packet is sent
    private fun sendMessageToTerminals(bytes: ByteArray) = Runnable {
        val packet = DatagramPacket(bytes, bytes.size, InetAddress.getByName(BROADCAST_IP), RECEIVE_PORT)
        var success = false
        while (!success) {
            try {
                sendSocket!!.send(packet)
                success = true
            } catch (e: Exception) {
                Log.e(TAG, "CANNOT SEND ${e.message ?: e.toString()}")
            }
            // The pause also follows a successful send, and the executor has one thread, so queued
            // messages go out at least one second apart.
            Thread.sleep(1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Sockets and the listener are set up before super queues the intent for onHandleIntent on
        // the service's worker thread.
        initSockets()
        startListening()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra(DATA_PARAM)) {
            val message = intent.getStringExtra(DATA_PARAM) ?: return

            Log.i(TAG, "SENDING SYNC $message")

            // The send runs on the executor, so retries do not hold up the service's own intent
            // queue.
            syncExecutor.execute(sendMessageToTerminals(createSync(message)))
        }
    }

    companion object {
        const val DATA_PARAM = "offline_data"

        const val ACTION_RECEIVE_DATA = "OFFLINE_DATA_SYNC_RECEIVE"

        private const val TAG = "OFFLINE_SYNC"
        private val BROADCAST_IP get() = HostSettings.broadcast("255.255.255.255")
        private const val SEND_PORT = 8844
        private const val RECEIVE_PORT = 8845

        private const val STX: Byte = 0x03

        private var sendSocket: DatagramSocket? = null
        private var receiveSocket: DatagramSocket? = null
        private var receiveThread: Thread? = null

        private val syncExecutor = Executors.newSingleThreadExecutor()

        private fun DatagramSocket?.isNotInitializedOrIsClosed() = this == null || isClosed
    }
}
