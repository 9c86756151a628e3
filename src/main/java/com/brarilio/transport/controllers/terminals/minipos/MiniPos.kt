/*
 * Adapts a MiniPOS card reader to the AbstractPayTerminal contract used by the rest of the app.
 * Construction subscribes to Bluetooth state changes and onDestroy removes that subscription, so
 * each instance should be destroyed when it is no longer used. init must run before pay or refund,
 * because it creates the device handler they use. It also rebuilds the shared MiniPosManager only
 * when the device token changes. pay and refund wrap the inherited listener in a MiniPosListener
 * together with the localized error texts and pass it to handler.initOrConnect.
 */
package com.brarilio.transport.controllers.terminals.minipos

import android.util.Log

import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.transport.controllers.bluetooth.BluetoothHelper
import com.brarilio.transport.controllers.bluetooth.BluetoothStateListener
import com.brarilio.transport.controllers.terminals.control.AbstractPayTerminal
import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel
import com.brarilio.transport.future.controlling.asDouble
import com.brarilio.ui.MainActivity

import de.greenrobot.event.EventBus

import org.json.simple.JSONObject

import ua.tallerex.dio.minipos.MiniPosManager

class MiniPos(
        private val activity: MainActivity,
        onDestroyCallback: (() -> Unit)?
) : AbstractPayTerminal<MiniPos.MiniPosPaymentModel, MiniPos.MiniPosRefundModel>() {

    /**
     * This is lateinit and assigned only by init(data), so calling pay or refund before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var handler: MiniposDeviceHandler

    companion object {
        /**
         * This is shared by all MiniPos instances, so terminals initialised with the same token
         * reuse one MiniPosManager instead of rebuilding it.
         */
        internal var lastUsedToken = ""

        /**
         * Unregisters the current MiniPosManager singleton from both the de.greenrobot and the
         * org.greenrobot default EventBus before a replacement manager is built.
         */
        internal fun invalidateMiniPos() =
                MiniPosManager.getInstance().run {
                    EventBus.getDefault().unregister(this)
                    org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
                }
    }

    /**
     * The language is read once from the "lang" config value at construction, so a later change
     * does not affect an existing instance.
     */
    private val errorManager: MiniPosErrorManager = MiniPosErrorManager(
            DatabaseHandler.getInstance().getConfigValue("lang")
    )

    private val bluetoothStateListener = object : BluetoothStateListener {
        override fun onBluetoothOff() {
            // Losing Bluetooth ends the operation as a failure with code 7, even mid-payment.
            // Before any operation has set a listener there is nobody to answer, so nothing is sent.
            val listener = try { listener } catch (e: UninitializedPropertyAccessException) { return }
            listener.finalAnswer(
                    "success" to false,
                    "error_code" to 7,
                    "error_text" to errorManager.onBluetoothOff
            )
        }

        override fun onBluetoothOn() {
            Log.i("BluetoothListener", "Bluetooth state is ON")
        }

        override fun onBluetoothTurningOn() {
            Log.i("BluetoothListener", "Bluetooth state is TURNING ON")
        }

        override fun onBluetoothTurningOff() {
            Log.i("BluetoothListener", "Bluetooth state is TURNING OFF")
        }

        override fun onBluetoothStateError() {
            Log.i("BluetoothListener", "CANNOT GET BLUETOOTH STATE")
        }
    }

    /**
     * Removes the Bluetooth subscription added in the init block, then runs the optional callback
     * passed to the constructor.
     */
    override val onDestroy: () -> Unit = {
        BluetoothHelper.removeSubscriber(bluetoothStateListener)
        onDestroyCallback?.invoke()
    }

    init {
        BluetoothHelper.addSubscriber(bluetoothStateListener)
    }

    /**
     * Expects data shaped like {"id": name, "device": {"token": ...}}. A missing id or device
     * makes a cast throw, while a missing token becomes the string "null" through toString. For
     * example, a second init with the same token keeps the manager, but a new token unregisters
     * the old manager and builds a fresh one.
     */
    override fun init(data: JSONObject) {
        val terminalName = data["id"] as String
        val token = (data["device"] as JSONObject)["token"].toString()

        if (lastUsedToken != token) {
            lastUsedToken = token
            // The old manager is unregistered before the builder runs, so it does not stay
            // subscribed to the event buses alongside the new one.
            invalidateMiniPos()
            MiniPosManager.builder(activity.applicationContext, token).build()
        }
        // A new handler is created on every init, even when the token is unchanged.
        handler = MiniposDeviceHandler(terminalName)
    }

    /**
     * Reports success at once and does not touch the handler or the reader.
     */
    override fun login() = listener.finalAnswer("success" to true)

    /**
     * Only answers the listener with a cancel flag and sends nothing to the handler.
     */
    override fun cancel() = listener.finalAnswer("cancel" to true)

    /**
     * Only the transaction id is read, and if it is absent a generic Exception is thrown before
     * any device work starts.
     */
    override fun parseRefundModel(data: JSONObject) = MiniPosRefundModel(
            data["transId"]?.toString() ?: throw Exception("No transaction id.")
    )

    /**
     * A missing sum throws, otherwise the value goes through asDouble and purpose keeps its
     * default.
     */
    override fun parsePaymentModel(data: JSONObject) = MiniPosPaymentModel(
            (data["sum"] ?: throw Exception("No sum passed to pay for.")).asDouble()
    )

    override fun refund(refundModel: MiniPosRefundModel) {
        // The local listener shadows the inherited one, which is passed in as the final receiver
        // of the outcome.
        val listener = MiniPosListener.of(activity, refundModel, listener, errorManager)
        handler.initOrConnect(listener)
    }

    override fun pay(paymentModel: MiniPosPaymentModel) {
        val listener = MiniPosListener.of(activity, paymentModel, listener, errorManager)
        handler.initOrConnect(listener)
    }

    data class MiniPosRefundModel(val transId: String) : IPayTerminalModel
    data class MiniPosPaymentModel(val amount: Double, val purpose: String = "Poster payment") : IPayTerminalModel
}
