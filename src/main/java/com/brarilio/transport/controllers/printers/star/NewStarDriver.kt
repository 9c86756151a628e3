/*
 * Builds StarIO command bytes for one emulation: a cash drawer pulse, a text receipt or a bitmap
 * receipt. Each create method makes a fresh command builder and lets buildDocument wrap its
 * appends.
 */
package com.brarilio.transport.controllers.printers.star

import android.graphics.Bitmap

import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt

import java.nio.charset.Charset

internal class NewStarDriver(private val emulation: StarIoExt.Emulation) {

    /**
     * The lambda runs with the builder as receiver, so its appends fall between beginDocument and
     * endDocument before commands is read.
     */
    private fun buildDocument(builder : ICommandBuilder, building : ICommandBuilder.() -> Unit) : ByteArray {
        builder.beginDocument()
        builder.building()
        builder.endDocument()
        return builder.commands
    }

    fun createOpenCashdrawerData() : ByteArray {
        val builder = StarIoExt.createCommandBuilder(emulation)
        return buildDocument(builder) {
            appendPeripheral(ICommandBuilder.PeripheralChannel.No1)
        }
    }

    fun createTextData(text : String, encoding : String) : ByteArray {
        // The code page is chosen by enum name and the bytes by Charset name, each on its own.
        // "UTF-8" matches no constant, so CP1252 is set while the text is still encoded as UTF-8.
        // An unsupported charset name makes Charset.forName throw.
        val codePage = try {
            ICommandBuilder.CodePageType.valueOf(encoding)
        } catch (e: Exception) {
            ICommandBuilder.CodePageType.CP1252
        }
        val builder = StarIoExt.createCommandBuilder(emulation)
        return buildDocument(builder) {
            appendCodePage(codePage)
            append(text.toByteArray(Charset.forName(encoding)))
            appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
        }
    }

    fun createRaterReceiptData(bitmap: Bitmap) : ByteArray {
        val builder = StarIoExt.createCommandBuilder(emulation)
        return buildDocument(builder) {
            appendBitmap(bitmap, false)
            appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
        }
    }
}
