/*
 * Bridges offline sync messages between the web layer and the UdpTube service. sendSync passes a
 * message to the service by intent, and text the service broadcasts back is forwarded to the web
 * page as a script object. startListening also starts an HttpTube whose callback is the same web
 * sender, and stopListening undoes both.
 */
package com.brarilio.transport.controllers.offlineSync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.brarilio.transport.controllers.offlineSync.server.HttpTube
import com.brarilio.transport.future.WebViewRedirector
import org.json.simple.JSONObject
import org.json.simple.JSONValue

class OfflineSyncController(private val context: Context) {
    private val httpServer = HttpTube(WebViewRedirector::sendDataToWeb)

    fun startListening() {
        // Each starter has its own try, so a failing UDP service does not keep the HTTP server
        // from starting.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, IntentFilter(UdpTube.ACTION_RECEIVE_DATA), Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, IntentFilter(UdpTube.ACTION_RECEIVE_DATA))
            }
            context.startService(Intent(context, UdpTube::class.java))
        } catch (e: Exception) {
            Log.d("SYNCS", "Cannot start udp tube ${e.message}")
        }

        try {
            httpServer.start()
        } catch (e: Exception) {
            Log.d("SYNCS", "Cannot start http tube ${e.message}")
        }
    }

    fun stopListening() {
        // Throws if the receiver was never registered, so it needs a prior startListening whose
        // registration succeeded.
        context.unregisterReceiver(receiver)
        httpServer.stop()
    }

    private fun sendToService(message: String) {
        val intent = Intent(context, UdpTube::class.java)
        intent.putExtra(UdpTube.DATA_PARAM, message)
        try {
            context.startService(intent)
        } catch (e: Exception) {
            Log.d("SYNCS", "Cannot send to udp tube ${e.message}")
        }
    }

    fun sendSync(data: JSONObject) {
        // A message key that is missing or null arrives at the service as the text "null".
        sendToService("${data[SYNC_PARAM]}")
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra(UdpTube.DATA_PARAM)) {
                val data = intent.getStringExtra(UdpTube.DATA_PARAM)
                WebViewRedirector.sendDataToWeb("{action: '${ACTION_SEND_SYNC}', message: '${escapeForScript(data)}'}")
            }
        }
    }

    /**
     * Escapes JSON special characters, then single quotes, so the text cannot close the quoted
     * message literal; a null value becomes "null".
     */
    private fun escapeForScript(value: String?): String =
        JSONValue.escape(value.toString()).replace("'", "\\'")

    companion object {
        const val ACTION_SEND_SYNC = "sendUdpPacket"

        private const val SYNC_PARAM = "message"
    }
}
