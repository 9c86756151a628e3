/*
 * Builds the byte frames sent to the reader and decodes the frames it sends back. Commands go
 * through toCroneCommand, which picks a command code and payload for each ReaderCommand type and
 * stamps the caller's sequence number on the frame through CommandBuilder. Wrapper commands
 * recurse into the command they carry. The decoders walk a CroneCommand's TLV reader to pull out
 * payment method, PIN attempt, tip amount, CVM, device info, barcode text and the list of card
 * apps. Display text is first wrapped at spaces by prepareText, then centred vertically by
 * buildDisplayTextPayload.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.Cvm
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.nio.charset.Charset

const val COMMAND_DEVICE_INFO = 0x0101
const val COMMAND_START_PAIRING = 0x0801
const val COMMAND_DISPLAY_CHECK_VALUE = 0x0804
const val COMMAND_FINALIZE_BONDING = 0x0805
const val COMMAND_COMPLETE_PAIRING = 0x80A4

const val COMMAND_INIT_TX = 0x0401
const val COMMAND_CAPTURE_GRATUITY = 0x0405
const val COMMAND_CANCEL_GRATUITY = 0x0406
const val COMMAND_CANCEL_TX = 0x0403
const val COMMAND_TRANSACTION_COMPLETED = 0x0482
const val COMMAND_SELECT_APP = 0x0407
const val COMMAND_APPS_LIST = 0x0484
const val COMMAND_ONLINE_AUTH_REQUIRED = 0x0481
const val COMMAND_ONLINE_PIN_COMPLETED = 0x0483

const val COMMAND_PIN_ENTRY_STARTED = 0x049A
const val COMMAND_PIN_ENTRY_SCREEN_SHOWN = 0x04A6
const val COMMAND_PIN_ENTRY_CANCELED = 0x049C

const val COMMAND_GET_CARD_STATUS = 0x0102
const val COMMAND_CHARGING_STARTED = 0x8297
const val COMMAND_CHARGING_STOPPED = 0x8298
const val COMMAND_PIN_DIGIT_ENTERED = 0x049F
const val COMMAND_DISPLAY_TEXT = 0x0501
const val COMMAND_BARCODE_SCANNED = 0x0505
const val COMMAND_CONFIRMATION_VALUE = 0x0802
const val COMMAND_NONCE_VALUE = 0x0803
const val COMMAND_INIT_BARCODE_SCANNER = 0x0103

const val COMMAND_CARD_INSERTED = 0x8193
const val COMMAND_CARD_REMOVED = 0x8194
const val COMMAND_CARD_SWIPED = 0x8195
const val COMMAND_CTLS_CARD_READ = 0x8196
const val COMMAND_TRY_OTHER_CARD = 0x81A1
const val COMMAND_TRY_OTHER_INTERFACE = 0x81A2
const val COMMAND_DEVICE_CVM_REQUIRED = 0x819E

/**
 * Bit masks tested against byte 1 of the INFO_TAG_HW_CAPABILITIES payload in toDeviceInfo: bit 0
 * for contactless and bit 4 for magstripe, which toDeviceInfo reports as contact support.
 */
const val SUPPORTS_CONTACTLESS = (1 shl 0)
const val SUPPORTS_MAGSTRIPE = (1 shl 4)

const val GRATUITY_ERROR_CANCELED = 18
const val GRATUITY_ERROR_TIMEOUT = 9
const val STATUS_OK = 0

/**
 * buildFinalizeBonding sends STATUS_CHECK_VALUE_REJECTED as its status byte when the check value
 * was not confirmed.
 */
const val STATUS_CHECK_VALUE_REJECTED = 18
const val STATUS_CHECK_VALUE_TIMOUT = 9

/**
 * ORing this with an INFO_TAG value gives the byte that buildGetDeviceInfo requests, e.g. 0xC0 or
 * 0x03 = 0xC3 for the serial number.
 */
const val TAG_GROUP_PRIVATE = 0xc0L

const val TEXT_CODEPAGE_LATIN1: Byte = 0x00
const val TEXT_CODEPAGE_LATIN2: Byte = 0x01
const val TEXT_CODEPAGE_LATIN3: Byte = 0x02
const val TEXT_CODEPAGE_LATIN4: Byte = 0x03
const val TEXT_CODEPAGE_CYRILLIC: Byte = 0x04
const val TEXT_CODEPAGE_ARABIC: Byte = 0x05
const val TEXT_CODEPAGE_GREEK: Byte = 0x06
const val TEXT_CODEPAGE_HEBREW: Byte = 0x07
const val TEXT_CODEPAGE_LATIN5: Byte = 0x08
const val TEXT_CODEPAGE_LATIN6: Byte = 0x09

const val TEXT_SIZE_SMALL: Byte = 0
const val TEXT_SIZE_LARGE: Byte = 1

const val TEXT_ALIGNMENT_NONE: Byte = 0
const val TEXT_ALIGNMENT_RIGHT: Byte = 1
const val TEXT_ALIGNMENT_LEFT: Byte = 2
const val TEXT_ALIGNMENT_CENTER: Byte = 3

/**
 * Display geometry for buildDisplayTextPayload: the screen is 32 pixels high, a line is 8 or 16
 * pixels, and prepareText wraps lines near 20 characters.
 */
private const val MAX_CHARS_IN_LINE = 20
private const val SCREEN_HEIGHT = 32
private const val SMALL_FONT_HEIGHT = 8
private const val LARGE_FONT_HEIGHT = 16

/**
 * Compared against TlvTag.tag in toDeviceInfo and toPaymentMethod, so they hold the tag number
 * without the 0xC0 group bits.
 */
const val INFO_TAG_SW_VERSION = 0x01L
const val INFO_TAG_DEVICE_SERIAL_NR = 0x03L
const val INFO_TAG_HARDWARE_MODEL = 0x02L
const val INFO_TAG_FW_VERSION = 0x09L
const val INFO_TAG_BT_VERSION = 0x0aL
const val INFO_TAG_PAYMENT_METHOD = 0x0fL
const val INFO_TAG_BATTERY_STAT = 0x07L
const val INFO_TAG_HW_CAPABILITIES = 0x0cL

const val CVM_TAG = 0x08L

/**
 * Values of the one-byte INFO_TAG_PAYMENT_METHOD payload, mapped in toPaymentMethod.
 */
const val PAYMENT_METHOD_CHIP = 0
const val PAYMENT_METHOD_CONTACTLESS = 1
const val PAYMENT_METHOD_MAGSTRIPE = 2

/**
 * The reply to this request is decoded by toDeviceInfo. INFO_TAG_PAYMENT_METHOD is not among the
 * requested tags.
 */
private fun buildGetDeviceInfo(command: CommandBuilder): CommandBuilder {
    // Requested private tags: 0xC3 - DEVICE_SERIAL_NR, 0xC2 - HARDWARE_MODEL, 0xCC - HW_CAPABILITIES,
    // 0xC1 - SW_VERSION, 0xC9 - FW_VERSION, 0xCA - BT_VERSION, 0xC7 - BATTERY_STAT
    return command.data(byteArrayOf(0xC3.toByte(), 0xC2.toByte(), 0xCC.toByte(), 0xC1.toByte(), 0xC9.toByte(), 0xCA.toByte(), 0xC7.toByte()))
}

/**
 * Payload layout is a 6-byte header followed by the text in Windows-1252.
 */
internal fun buildDisplayTextPayload(msg: String, clearScreen: Boolean = true, alignment: Byte = TEXT_ALIGNMENT_LEFT, textSize: Byte = TEXT_SIZE_SMALL): ByteArray {
    val lineHeight = when (textSize) {
        TEXT_SIZE_SMALL -> SMALL_FONT_HEIGHT
        TEXT_SIZE_LARGE -> LARGE_FONT_HEIGHT
        else -> throw AssertionError("Unknown text size")
    }

    // Text is wrapped only when it is longer than 20 characters and has a space to break at. A
    // long single word is sent as one line.
    val text = if (msg.length > MAX_CHARS_IN_LINE && msg.contains(" ")) prepareText(msg) else msg
    var breaks = 0;
    // Count number of '\n' in text
    for (i in 0 until text.length) {
        if (text[i] == '\n') {
            breaks += 1
        }
    }
    // Worked example: small font with one '\n' gives 32 - 8 * 2 = 16 spare pixels, so the text
    // starts 8 pixels down. If the lines need more than 32 pixels, spareHeight and the offset are
    // negative.
    val spareHeight = SCREEN_HEIGHT - lineHeight * (breaks + 1);
    val vOffset = spareHeight / 2

    // String.toByteArray replaces characters this charset cannot map with the encoder's
    // replacement byte; it does not throw.
    val charset = Charset.forName("Windows-1252")
    val textBytes = text.toByteArray(charset);
    val data = ByteArray(6 + textBytes.size);

    data[0] = if (clearScreen) 1 else 0 // clear screen
    data[1] = alignment // text alignment
    data[2] = textSize // font size
    data[3] = 0 // reverse background
    data[4] = vOffset.toByte() // pixel offset from top
    data[5] = 0x00 // x offset from left
    System.arraycopy(textBytes, 0, data, 6, textBytes.size)
    return data;
}

/**
 * Payload is [verify flag, 0x01, key length, key bytes]. StartPairing sends the key with the flag
 * 0, and VerifyKey sends the kcv with the flag 1.
 */
private fun packStartPairing(verify: Boolean, key: ByteArray): ByteArray {
    val data = ByteArray(key.size + 3)
    data[0] = if (verify) 1 else 0
    data[1] = 0x01
    data[2] = key.size.toByte()
    System.arraycopy(key, 0, data, 3, key.size)
    return data;
}

/**
 * Payload is [status, 3, kcv0, kcv1, kcv2]. The status is 0 when confirmed and 18 when rejected. A
 * kcv of any other length fails require with IllegalArgumentException.
 */
private fun buildFinalizeBonding(kcv: ByteArray, isConfirmed: Boolean): ByteArray {
    require(kcv.size == 3) { "KCV must be exact 3 bytes length" }

    val data = ByteArray(2 + kcv.size)
    data[0] = if (isConfirmed) 0 else STATUS_CHECK_VALUE_REJECTED.toByte()
    data[1] = kcv.size.toByte()
    System.arraycopy(kcv, 0, data, 2, kcv.size)
    return data
}

/**
 * Replaces chosen spaces with '\n' so that lines stay near 20 characters. Example: "Please remove
 * your card now" starts at index 20 ('a'), walks back to the space at 18, and becomes "Please
 * remove your\ncard now". The next candidate, 38, is past the end, so the loop stops.
 */
internal fun prepareText(text: String): String {
    var t = text
    var i = MAX_CHARS_IN_LINE
    var lastBreak = 0
    while (i < text.length) {
        // find the latest break we can use
        while (i > lastBreak && text[i] != ' ') {
            --i
        }
        // No space lies between the last break and the limit, meaning one word fills the line. The
        // break moves to the first space at least 20 characters past the last break. If there is
        // none, the rest stays unwrapped.
        if (i == lastBreak) {
            i = text.indexOf(' ', lastBreak + MAX_CHARS_IN_LINE)
            if (i < 0) break
        }

        t = t.replaceRange(i, i + 1, "\n")
        lastBreak = i

        i += MAX_CHARS_IN_LINE;
    }
    return t
}

/**
 * The first INFO_TAG_PAYMENT_METHOD tag with exactly one byte decides the result, and tags of
 * other sizes are skipped. An unknown value throws IllegalArgumentException. If no tag matches,
 * backup is returned, or AssertionError is thrown when backup is null.
 */
internal fun CroneCommand.toPaymentMethod(backup: PaymentMethod? = null): PaymentMethod {
    val tagsReader = tlvReader()
    var txnInfo = tagsReader.next()
    while (txnInfo != null) {
        if (txnInfo.tag == INFO_TAG_PAYMENT_METHOD && txnInfo.size == 1) {
            val tagPayload = txnInfo.get(0)
            return when (tagPayload.toInt()) {
                PAYMENT_METHOD_CHIP -> PaymentMethod.Chip
                PAYMENT_METHOD_CONTACTLESS -> PaymentMethod.Contactless
                PAYMENT_METHOD_MAGSTRIPE -> PaymentMethod.Swipe
                else -> throw IllegalArgumentException("Unknown payment method tag 0x${tagPayload.toInt()}")
            }
        }
        txnInfo = tagsReader.next()
    }

    return backup ?: throw AssertionError("No payment method in command $this")
}

/**
 * Only the first tag 0x14 is used. Its byte 0, 1 or 2 maps to first, retry or last attempt, and
 * any other value, or no such tag, gives None.
 */
internal fun CroneCommand.toPinAttemptInfo(): PinAttemptInfo {
    val reader = tlvReader()
    return generateSequence { reader.next() }
            .filter { it.tag == 0x14L }
            .map {
                val attempt = it.get(0)
                when {
                    attempt.toInt() == 0 -> PinAttemptInfo.FirstAttempt
                    attempt.toInt() == 1 -> PinAttemptInfo.Retry
                    attempt.toInt() == 2 -> PinAttemptInfo.LastAttempt
                    else -> PinAttemptInfo.None
                }
            }
            .firstOrNull() ?: PinAttemptInfo.None
}

/**
 * Returns -1 when the first tag 0x02 is missing or its payload is not exactly 6 bytes.
 */
internal fun CroneCommand.toGratuityAmount(): Long {
    var tag: TlvTag? = tlvReader().let { tlvReader ->
        generateSequence { tlvReader.next() }.find { it.tag == 0x02L }
    } ?: return -1

    if (tag?.size == 6) {
        var tipAmount = 0L
        tag?.forEach {
            // Each byte holds two decimal digits: the high nibble is tens and the low nibble is
            // units. Example: bytes 00 00 00 01 25 00 build 1, then 125, then 12500. Nibbles above
            // 9 are not rejected, so 0x1A adds 20.
            tipAmount = tipAmount * 100 + (it.toUByte() / 16u * 10u + it.toUByte() % 16u).toLong()
        }
        return tipAmount
    }
    return -1
}

/**
 * The first CVM_TAG with one byte decides the result. Unlike toPaymentMethod, an unknown value
 * yields Cvm.Unknown instead of throwing, and so does a reply with no such tag.
 */
internal fun CroneCommand.toCvm(): Cvm {
    val tagReader = this.tlvReader()

    var cvmTag: TlvTag? = tagReader.next()
    while (cvmTag != null) {
        if (cvmTag.tag == CVM_TAG && cvmTag.size == 1) {
            return when (cvmTag.get(0).toInt()) {
                0x01 -> Cvm.OfflinePin
                0x02 -> Cvm.OnlinePin
                0x03 -> Cvm.Signature
                0x04 -> Cvm.NoCvm
                0x05 -> Cvm.OnDevice
                else -> Cvm.Unknown
            }
        }
        cvmTag = tagReader.next()
    }
    return Cvm.Unknown
}

/**
 * Decodes in a single pass. A repeated tag overwrites the earlier value. A tag of the wrong size
 * is ignored and leaves its default: null, ReaderBatteryState.Unknown or a version code of 0.
 */
internal fun CroneCommand.toDeviceInfo(): DatecsDeviceInfo {

    var deviceSN: String? = null

    var swVersion: String? = null
    var fwVersion: String? = null
    var btVersion: String? = null
    var swVersionCode = 0L

    var capabilities: ReaderCapabilities? = null
    var batteryState: ReaderBatteryState = ReaderBatteryState.Unknown

    val reader = tlvReader()
    var infoTag = reader.next()
    while (infoTag != null) {
        when (infoTag.tag) {
            INFO_TAG_SW_VERSION -> {
                if (infoTag.size == 4) {
                    swVersion =
                        "${infoTag.get(0).toInt() and 0xff}.${infoTag.get(1).toInt() and 0xff}.${infoTag.get(2).toInt() and 0xff}.${infoTag.get(3).toInt() and 0xff}"
                    swVersionCode =
                            (((infoTag.get(0).toLong() and 0xff) shl 24) or ((infoTag.get(1).toLong() and 0xff) shl 16) or ((infoTag.get(2).toLong() and 0xff) shl 8) or (infoTag.get(3).toLong() and 0xff))
                }
            }
            INFO_TAG_DEVICE_SERIAL_NR -> {
                if (infoTag.size == 4) {
                    val num =
                        (((infoTag.get(0).toLong() and 0xff) shl 24) or ((infoTag.get(1).toLong() and 0xff) shl 16) or ((infoTag.get(2).toLong() and 0xff) shl 8) or (infoTag.get(3).toLong() and 0xff))
                    // The bytes are read as an unsigned 32-bit number and padded to 10 digits.
                    // Example: 00 00 30 39 gives 12345, which becomes "0000012345".
                    deviceSN = num.toString().padStart(10, '0')
                }
            }
            INFO_TAG_FW_VERSION -> {
                if (infoTag.size == 4) {
                    fwVersion =
                        "${infoTag.get(0).toInt() and 0xff}.${infoTag.get(1).toInt() and 0xff}.${infoTag.get(2).toInt() and 0xff}.${infoTag.get(3).toInt() and 0xff}"
                }
            }
            INFO_TAG_BT_VERSION -> {
                if (infoTag.size == 4) {
                    // Byte 0 is left out when it is zero, and bytes 2 and 3 are joined with no
                    // separator. Example: 00 01 02 03 gives "1.23", while 05 01 02 03 gives
                    // "51.23".
                    val major = if (infoTag.get(0).toInt() != 0) (infoTag.get(0).toInt() and 0xff).toString() else ""
                    btVersion =
                        "$major${infoTag.get(1).toInt() and 0xff}.${infoTag.get(2).toInt() and 0xff}${infoTag.get(3).toInt() and 0xff}"
                }
            }
            INFO_TAG_BATTERY_STAT -> {
                // Needs at least two bytes. Byte 0 is the level read unsigned (0 to 255), and any
                // non-zero byte 1 means charging.
                if (infoTag.size > 1) {
                    batteryState = ReaderBatteryState.create(
                        isCharging = infoTag.get(1).toInt() != 0x00,
                        level = infoTag.get(0).toInt() and 0xff
                    )
                }
            }
            INFO_TAG_HW_CAPABILITIES -> {
                if (infoTag.size > 1) {
                    // Contact support comes from the magstripe bit. The barcode, gucr and openEmv
                    // capabilities are fixed, whatever the payload.
                    val isContactSupported = infoTag.get(1).toInt() and SUPPORTS_MAGSTRIPE == SUPPORTS_MAGSTRIPE
                    val isContactlessSupported = infoTag.get(1).toInt() and SUPPORTS_CONTACTLESS == SUPPORTS_CONTACTLESS
                    capabilities = ReaderCapabilities(
                        contact = isContactSupported,
                        contactless = isContactlessSupported,
                        barcode = true,
                        gucr = false,
                        openEmv = false
                    )
                }
            }
        }
        infoTag = reader.next()
    }
    // Software info is built only when both the SW and FW versions were read.
    val softwareInfo =
        if (swVersion == null || fwVersion == null) null else ReaderSoftwareInfo(
            softwareVersionCode = swVersionCode,
            softwareVersionName = swVersion,
            firmwareVersion = fwVersion,
            bluetoothVersion = btVersion
        )
    return DatecsDeviceInfo(
        serialNumber = deviceSN,
        capabilities = capabilities,
        readerSoftwareInfo = softwareInfo,
        batteryState = batteryState
    )
}

/**
 * Every branch uses the same seq, including the recursive calls for wrapper commands, so a wrapped
 * command keeps its caller's sequence number. Any type not listed throws IllegalArgumentException.
 */
internal fun ReaderCommand.toCroneCommand(seq: Short): CroneCommand =
        when (this) {
            is DatecsReaderCommand.StartPairing -> {
                val data = packStartPairing(false, key)
                CommandBuilder(seq, COMMAND_START_PAIRING)
                    .data(data)
                    .build()
            }
            is DatecsReaderCommand.VerifyKey -> {
                val data = packStartPairing(true, kcv)
                CommandBuilder(seq, COMMAND_START_PAIRING)
                    .data(data)
                    .build()
            }
            is DatecsReaderCommand.DisplayCheckValue -> {
                CommandBuilder(seq, COMMAND_DISPLAY_CHECK_VALUE).build()
            }
            is DatecsReaderCommand.ShareConfirm -> {
                CommandBuilder(seq, COMMAND_CONFIRMATION_VALUE).data(confirm).build()
            }
            is DatecsReaderCommand.ShareNonce -> {
                CommandBuilder(seq, COMMAND_NONCE_VALUE).data(nonce).build()
            }
            is DatecsReaderCommand.FinalizeBonding -> {
                val data = buildFinalizeBonding(kcv, isConfirmed)
                CommandBuilder(seq, COMMAND_FINALIZE_BONDING)
                    .data(data)
                    .build()
            }
            is ManagerReaderCommand.GetInfo -> buildGetDeviceInfo(CommandBuilder(seq, COMMAND_DEVICE_INFO)).build()
            is TransactionsInitializer.Command.SelectExtApp -> {
                // appId is cut to its low 8 bits by toByte.
                CommandBuilder(seq, COMMAND_SELECT_APP).data(byteArrayOf(appId.toByte())).build()
            }
            is RemoveCardCommand.ShowRemoveCardMessage -> {
                // Sent with the defaults: clear screen and small font, centred horizontally.
                val data = buildDisplayTextPayload(message, alignment = TEXT_ALIGNMENT_CENTER)
                CommandBuilder(seq, COMMAND_DISPLAY_TEXT).data(data).build()
            }
            is DatecsReaderCommand.EnableBarcodeScanner -> {
                CommandBuilder(seq, COMMAND_INIT_BARCODE_SCANNER).data(byteArrayOf(0, 1)).build()
            }
            is ReaderConfigurator.Command.BatchCommand -> {
                this.command.toCroneCommand(seq)
            }
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
                this.command.toCroneCommand(seq)
            }
            is DatecsDescriptorsFetcherCommands.RunCommand -> {
                this.command.toCroneCommand(seq)
            }
            is TransactionAuthorizerReaderCommand.RunCommand -> {
                this.command.toCroneCommand(seq)
            }
            else -> throw IllegalArgumentException("Unsupported command ${javaClass.simpleName}")
        }

/**
 * With a checksum, the built packet is treated as a complete frame and wrapped as is, so seq is
 * not used.
 */
internal fun ParametrisedCommand.Builder.toCroneCommand(seq: Short): CroneCommand {
    return if (hasChecksum) {
        val packet = build()
        CroneCommand.wrap(packet)
    } else {
        val packet = build()
        // The first two bytes form the command code, big-endian. Example: 0x04, 0x01 gives 0x0401,
        // COMMAND_INIT_TX. The packet is then passed to data with offset 5, and CommandBuilder
        // adds seq.
        val command = packet[0].toInt() and 0xFF shl 8 or (packet[1].toInt() and 0xFF)
        CommandBuilder(seq, command).data(packet, 5).build()
    }
}

/**
 * The first three bytes of the command's byte sequence are skipped. Each remaining byte becomes
 * one character with the same numeric value.
 */
internal fun CroneCommand.toBarcode(): String {
    return asSequence()
            .toList()
            .drop(3)
            .joinToString("") { it.toInt().toChar().toString() }
}

/**
 * Fixes the reader's response to the capture gratuity command: zeroes its sequence number and recalculates the checksum.
 */
internal fun CroneCommand.fixReaderResponse(): CroneCommand =
        if (command == COMMAND_CAPTURE_GRATUITY) {
            // The last byte is recomputed after byte 0 is zeroed, so the checksum reflects the
            // changed frame. Every other command is returned unchanged.
            rawData()
                    .apply { this[0] = 0x00 } // zero sequence number
                    .apply { this[lastIndex] = calculateXorChecksum(end = lastIndex) } // fix checksum
                    .let { CroneCommand.wrap(it) }
        } else this

/**
 * Generates a sequence by repeatedly applying [block] to the same [context] until it returns null.
 */
fun <R, T : Any> generateSequence(context: R, block: (R) -> T?): Sequence<T> {
    // The sequence ends at the first null, and block sees the same context each time. Because the
    // context is usually a stateful TLV reader, the sequence can be iterated only once.
    return kotlin.sequences.generateSequence { block(context) }
}

internal fun CroneCommand.toExtAppsList(): List<CardPaymentApp> {
    // Ids are given only to apps that get a name, in the reader's order. They are not in priority
    // order, because sorting happens afterwards.
    var i = 0
    return generateSequence(this.tlvReader()) { it.next() }
        .filter { it.fullTag == 0x6fL }
        .flatMap { templateTag ->
            generateSequence(templateTag.read()) { it.next() }
                .filter { it.fullTag == 0xa5L }
                .mapNotNull { appTag ->
                    var nameTag: TlvTag? = null
                    var appLabelTag: TlvTag? = null
                    var codepageTag: TlvTag? = null
                    var priorityTag: TlvTag? = null

                    // Inside one app entry, a repeated child tag overwrites the earlier one.
                    generateSequence(appTag.read()) { it.next() }
                        .forEach {
                            when (it.fullTag) {
                                0x50L -> nameTag = it
                                0x9f12L -> appLabelTag = it
                                0x9f11L -> codepageTag = it
                                0x87L -> priorityTag = it
                                else -> {
                                }
                            }
                        }

                    // The code-page byte is written in decimal into the charset name, e.g. 1 gives
                    // "ISO8859-1". Charset.forName throws for a name the platform does not
                    // support.
                    val charset = codepageTag?.let { Charset.forName("ISO8859-${it.get(0)}") }
                    // The label is decoded with the code page only when both tags are present.
                    // Otherwise the 0x50 tag is read as ASCII, and an app with neither tag is
                    // dropped.
                    val name = (if (charset != null && appLabelTag != null) {
                        appLabelTag!!.valueAsString(charset)
                    } else null) ?: nameTag?.valueAsString(Charset.forName("ASCII"))
                    if (name != null) {
                        // Priority is the low nibble, e.g. 0x81 gives 1. A missing priority gives
                        // Int.MAX_VALUE, which sorts last. sortedBy is stable, so equal priorities
                        // keep the reader's order.
                        DatecsCardPaymentApp(i++, name, priorityTag?.get(0)?.toInt()?.and(0xf) ?: Int.MAX_VALUE)
                    } else null
                }
        }
        .sortedBy { it.priority }
        .toList()
}
