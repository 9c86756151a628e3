/*
 * Maps a device key to a concrete IDriver bound to a MainActivity. Printers and terminals or
 * scales are chosen by a class name, and fiscal devices by the "manufacturer" field of a JSON
 * description. Instances come only from of(). Every lookup returns null for an unknown key, so
 * callers must handle null.
 */
package com.brarilio.transport.future.controlling

import com.epson.epos2.Epos2Exception
import com.brarilio.transport.controllers.fiscal.maria.Maria
import com.brarilio.transport.controllers.fiscal.posnet.Posnet
import com.brarilio.transport.controllers.fiscal.unisystem.UnisystemController
import com.brarilio.transport.controllers.ingenico.IngenicoController
import com.brarilio.transport.controllers.libra.VIS.VisDriver
import com.brarilio.transport.controllers.printers.epson.Epson
import com.brarilio.transport.controllers.printers.escpos.Escpos
import com.brarilio.transport.controllers.printers.star.NewStar
import com.brarilio.transport.controllers.terminals.SumUp
import com.brarilio.transport.controllers.terminals.zalsavel.ZalsaVel
import com.brarilio.transport.controllers.terminals.minipos.MiniPos
import com.brarilio.transport.controllers.terminals.verifone.VerifoneController
import com.brarilio.ui.MainActivity

import org.json.simple.JSONObject

class DeviceFactory private constructor(private val activity: MainActivity)
{
    /**
     * Matching is exact and case-sensitive, so "Epson" returns null.
     */
    @Throws(Epos2Exception::class)
    fun getPrinterController(deviceClass: String): IDriver?
    {
        return when (deviceClass)
        {
            "escpos" -> Escpos(activity)
            "star" -> NewStar(activity)
            "epson" -> Epson(activity)
            else -> null
        }
    }

    /**
     * The onDestroy callback is passed to each of these drivers except ZalsaVel, which is given
     * null. Only SumUp, MiniPos, ZalsaVel and IngenicoController receive the activity.
     */
    fun getDriver(deviceClass: String, onDestroy: (() -> Unit)?): IDriver?
    {
        return when (deviceClass)
        {
            "verifone" -> VerifoneController(onDestroy)
            "sumUp" -> SumUp(activity, onDestroy)
            "miniPos" -> MiniPos(activity, onDestroy)
            "visScales" -> VisDriver(onDestroy)
            "zalsaVel" -> ZalsaVel(activity, null)
            "ingenicoUa" -> IngenicoController(activity, onDestroy)
            else -> null
        }
    }

    @Throws(FiscalException::class)
    fun getFiscalDriver(device: JSONObject, onDestroy: (() -> Unit)?): IDriver?
    {
        // A missing or non-string "manufacturer" becomes null through the safe cast and falls to
        // the else branch. The whole device object goes to the chosen driver. Of the three, only
        // Maria gets onDestroy.
        val manufacturer = device["manufacturer"] as? String
        return when (manufacturer)
        {
            "posnet" -> Posnet(activity, device, null)
            "unisystem" -> UnisystemController(device, activity, null)
            "maria" -> Maria(activity, device, onDestroy)
            else -> null
        }
    }

    companion object
    {
        // The constructor is private, so this is the only way to create a factory.
        fun of(activity: MainActivity): DeviceFactory
        {
            return DeviceFactory(activity)
        }
    }
}
