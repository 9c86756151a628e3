/*
 * Routes action names coming through a Transport to one of four controllers or a WSTube, all
 * created once with the activity when the handler is built. startListeners and stopListeners
 * bracket the offline sync listener, and stopping also disconnects every WSTube connection.
 * runControllersActions picks a target by action name and passes the JSON payload and transport
 * along so that controller can reply.
 */
package com.brarilio.transport.controllers

import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.filePickers.FilePickerController
import com.brarilio.transport.controllers.fiscal.FiscalController
import com.brarilio.transport.controllers.offlineSync.OfflineSyncController
import com.brarilio.transport.controllers.printerConfigurator.ConfigurationController
import com.brarilio.transport.controllers.websockets.WSTube
import com.brarilio.ui.MainActivity
import org.json.simple.JSONObject

// Dispatches requests to the matching controller
class ControllersHandler(activity: MainActivity, private val wsTube: WSTube) {

    // Controllers
    private val offlineSyncController: OfflineSyncController = OfflineSyncController(activity)
    private val filePickerController: FilePickerController = FilePickerController(activity)
    private val configurationController: ConfigurationController = ConfigurationController(activity)
    private val fiscalController: FiscalController = FiscalController(activity)

    fun startListeners() {
        offlineSyncController.startListening()
    }

    fun stopListeners() {
        offlineSyncController.stopListening()
        wsTube.disconnectAll()
    }

    @Throws(InterruptedException::class)
    fun runControllersActions(mAction: String, mData: JSONObject?, transport: Transport) {
        // Branches are tried from top to bottom, and an action that matches none is ignored. Every
        // branch except the file picker one asserts mData with !!, so a null payload throws
        // NullPointerException there.
        when {
            // Offline sync controller
            mAction == "sendUdpPacket" -> offlineSyncController.sendSync(mData!!)
            // Configuration controller
            mAction == "configurePrinter" -> configurationController.runWithAction(mAction, mData!!, transport)
            // Fiscal controller
            mAction == "isReceiptPrinted" -> fiscalController.checkReceiptPrinted(mData!!, transport)
            // File picker controller
            mAction in FilePickerController.actions -> filePickerController.runAction(mAction, mData, transport)
            // WSTube controller
            mAction in WSTube.actions -> wsTube.runAction(mAction, mData!!, transport)
        }
    }

}
