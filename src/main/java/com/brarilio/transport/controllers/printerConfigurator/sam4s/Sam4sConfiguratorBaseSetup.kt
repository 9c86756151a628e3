/*
 * Moves a Sam4s printer to an address on the phone's current network by UDP broadcast. configure
 * binds a socket to port 2918 and builds an address from two parts: the local IP before its last
 * dot, and the previous IP's last part. It then broadcasts two frames built by generateFrame with
 * the same MAC and address, command 0x02 first and 0x04 second. No reply is read, so null is
 * returned once both sends succeed, and socket or number-parsing errors are thrown.
 */
package com.brarilio.transport.controllers.printerConfigurator.sam4s

import android.app.Activity
import com.brarilio.helpers.HostSettings
import com.brarilio.transport.future.getLocalIp
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

class Sam4sConfiguratorBaseSetup(private val context: Activity) {
    val port = 2918

    @Throws(IOException::class)
    fun configure(mac: String, previousIp: String): Exception? {
        // The socket is created unbound so reuseAddress can be set before bind, which it must
        // precede to take effect.
        DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(this@Sam4sConfiguratorBaseSetup.port)) }.use { socket ->
            socket.soTimeout = 3000 // ms
            socket.broadcast = true

            val currentMask = context.getLocalIp().substringBeforeLast(".")
            val lastIpDigit = previousIp.substringAfterLast(".")

            val getMacCmd = generateFrame(0x02, mac, currentMask, lastIpDigit)
            val setIpCmd = generateFrame(0x04, mac, currentMask, lastIpDigit)

            socket.send(DatagramPacket(getMacCmd, getMacCmd.size, InetAddress.getByName(HostSettings.broadcast("255.255.255.255")), port))
            socket.send(DatagramPacket(setIpCmd, setIpCmd.size, InetAddress.getByName(HostSettings.broadcast("255.255.255.255")), port))
        }
        return null
    }

    /**
     * Builds a UDP frame for the printer with the given MAC, carrying the address
     * made of the current subnet and the printer's previous last IP octet.
     */
    @Throws(IOException::class)
    private fun generateFrame(command: Int, mac: String, currentMask: String, lastIpDigit: String): ByteArray {
        // Each colon-separated hex pair becomes one byte, with values above 127 wrapping to
        // negative bytes but keeping their bits; a non-hex part throws NumberFormatException.
        val macBytes = mac.split(":").map { it.toInt(radix = 16).toByte() }
        val currentMaskBytes = currentMask.split(".").map { it.toInt().toByte() }
        val lastIpDigitBuffer = lastIpDigit.toInt().toByte()

        return ByteArrayOutputStream().apply {
            write(byteArrayOf())
            // write(Int) keeps only the low 8 bits, so the command takes one byte.
            write(command)
            // The four bytes of the new address, for example 192,168,1,45.
            write((currentMaskBytes + lastIpDigitBuffer).toByteArray())
            write((byteArrayOf()))
            // The subnet with a zero last byte, for example 192.168.1.0.
            write((currentMaskBytes + 0X00.toByte()).toByteArray())
            write(macBytes.toByteArray())
            write(0X01)
            write((byteArrayOf()))
            write((byteArrayOf()))
            write((byteArrayOf()))
        }.toByteArray()
    }
}
