/*
 * Maps Star printer model names to StarIO emulation values and reads a printer's model name from
 * its firmware through an open port. getModelName supplies the name, and getEmulationByModelName
 * turns it into an enum ordinal that can be stored as an Int. getEmulationByOrdinal turns that Int
 * back into the Emulation.
 */
package com.brarilio.transport.controllers.printers.star

import android.content.Context
import android.util.Log
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.starioextension.StarIoExt.Emulation

object StarModels {
    private const val TAG = "STAR_Models"

    /**
     * This map is checked before mobileModelEmulations, so a name present in both maps would get
     * the emulation listed here.
     */
    private val posModelEmulations = mapOf(
        "mC-Print2"     to Emulation.StarPRNT,
        "mC-Print3"     to Emulation.StarPRNT,
        "mPOP"          to Emulation.StarLine,
        "TSP100"        to Emulation.StarGraphic,
        "TSP650II"      to Emulation.StarLine,
        "TSP700II"      to Emulation.StarLine,
        "TSP800II"      to Emulation.StarLine,
        "FVP10"         to Emulation.StarLine,
        "BSC10"         to Emulation.EscPos,
        "BSC10 LAN"     to Emulation.EscPos,
        "TUP500"        to Emulation.StarLine,
        "SP700"         to Emulation.StarDotImpact,
    )

    private val mobileModelEmulations = mapOf(
        "SM-S210i"                  to Emulation.EscPosMobile,
        "SM-S220i"                  to Emulation.EscPosMobile,
        "SM-S230i"                  to Emulation.EscPosMobile,
        "SM-T300i/T300"             to Emulation.EscPosMobile,
        "SM-T400i"                  to Emulation.EscPosMobile,
        "SM-S210i StarPRNT"         to Emulation.StarPRNT,
        "SM-S220i StarPRNT"         to Emulation.StarPRNT,
        "SM-S230i StarPRNT"         to Emulation.StarPRNT,
        "SM-T300i/T300 StarPRNT"    to Emulation.StarPRNT,
        "SM-T400i StarPRNT"         to Emulation.StarPRNT,
        "SM-L200"                   to Emulation.StarPRNT,
        "SM-L300"                   to Emulation.StarPRNT,
    )

    /**
     * Unknown names fall back to StarGraphic, so a value is always returned; for example "mPOP"
     * yields StarLine's ordinal, and an unlisted name yields StarGraphic's ordinal.
     */
    fun getEmulationByModelName(modelName: String): Int {
        val emulation = posModelEmulations[modelName]
            ?: mobileModelEmulations[modelName]
            ?: Emulation.StarGraphic

        return emulation.ordinal
    }

    /**
     * Indexes Emulation.values() directly, so an ordinal outside the enum throws, and a stored
     * ordinal only maps back to the right emulation while the enum order stays the same.
     */
    fun getEmulationByOrdinal(ordinal: Int): Emulation {
        return Emulation.values()[ordinal]
    }

    /**
     * Returns null on any exception, including a failed getPort or a ModelName value that is not a
     * String; the finally block releases the port on every path, including after the early return.
     */
    fun getModelName(portInfo: PortInfo, context: Context): String? {
        var port: StarIOPort? = null
        try {
            port = StarIOPort.getPort(portInfo.portName, "", 10000, context)
            val firmware = port.firmwareInformation

            return firmware["ModelName"] as String?
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "Star_" + portInfo.portName + " cannot retrieve modelName")
            e.printStackTrace()
        }finally {
            StarIOPort.releasePort(port)
        }

        return null
    }
}
