/*
 * Sends a fixed sequence of five UDP frames to the printer whose MAC is in the model. The fourth
 * frame carries settings built from this device's address prefix and the last octet of previousIp.
 * All frames share one EpsonDataSender, whose socket closes when the block ends. Each send blocks
 * for a reply, and any exception from a send propagates out of configure; a completed sequence
 * returns null.
 */
package com.brarilio.transport.controllers.printerConfigurator.epson

import android.app.Activity
import com.brarilio.transport.controllers.printerConfigurator.AbstractPrinterConfigurator
import com.brarilio.transport.controllers.printerConfigurator.BaseSetupConfigModel
import com.brarilio.transport.future.getLocalIp
import java.net.SocketException
import java.net.UnknownHostException

class EpsonConfigurator(override val context: Activity) : AbstractPrinterConfigurator() {

    @Throws(SocketException::class, UnknownHostException::class)
    override fun configure(model: IConfigModel): Exception? {
        // Smart cast: any other IConfigModel type throws ClassCastException here.
        model as BaseSetupConfigModel
        EpsonDataSender().operate { sender ->
            val mac = model.macAddress.split(":").map { it.toInt(16).toByte() }.toByteArray()
            val ipPrefix = context.getLocalIp().substringBeforeLast(".")
            val previousLastOctet = model.previousIp.substringAfterLast(".").toInt()

            sender.sendCommand(EpsonCommandBuilder(mac).setEnd(0xf0.toByte(), three = 0x19))

            sender.sendCommand(EpsonCommandBuilder(mac))

            sender.sendCommand(EpsonCommandBuilder(mac).setEnd(0xf0.toByte(), three = 0x19))

            sender.sendCommand(
                EpsonCommandBuilder(mac)
                    .setStart(*EpsonCommandBuilder.CONFIG_INIT_START)
                    .setEnd(*buildSettingsCommand(ipPrefix, previousLastOctet))
            )

            sender.sendCommand(EpsonCommandBuilder(mac).setEnd(0x01, three = 0x19))
        }

        return null
    }

    /**
     * Example trace: prefix 192.168.1 with octet 57 gives 00 14 c0 a8 01 39 ff ff ff 00 c0 a8 01
     * 01; a prefix without three parts changes the payload length.
     */
    private fun buildSettingsCommand(mask: String, printersLastDigit: Int) = with(mask.split(".").map { it.toInt() }.toIntArray()) {
        intArrayOf(0x00, 0x14, *this, printersLastDigit, 0xff, 0xff, 0xff, 0x00, *this, 0x01)
    }
}
