// Stand-in for the card reader device (a Bluetooth card reader is hardware that can't be had). It speaks
// the readers' crone frames: device info and battery, display text, configuration commands, software
// updates (installed at the reset that follows), and the pairing exchange with its six-digit check value;
// card and charging events are raised on demand. A payment is made with its one test card: inserted (or tapped) once the payment starts, sent online,
// completed as the backend's answer says, and taken out when the reader asks for it; without the card
// the payment waits until it is canceled. Asked for a tip, the card holder enters the one set, if any.
// BleReaderPeripheral and ClassicReaderPeripheral connect it to the SDK's transports.
package com.zalsavel.payments.android.readers.vendors.datecs.emulator

import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGeneratorImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_COMPLETE_PAIRING
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CONFIRMATION_VALUE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DEVICE_INFO
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DISPLAY_CHECK_VALUE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CANCEL_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CAPTURE_GRATUITY
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_INSERTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_REMOVED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CTLS_CARD_READ
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DISPLAY_TEXT
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_INIT_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_ONLINE_AUTH_REQUIRED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRANSACTION_COMPLETED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_FINALIZE_BONDING
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_NONCE_VALUE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_START_PAIRING
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.STATUS_CHECK_VALUE_REJECTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.STATUS_OK
import java.nio.charset.Charset
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.KeyParameter

class DatecsReaderEmulator(
    private val serial: Long = 1234567L,
    private var softwareVersion: ByteArray = byteArrayOf(1, 0, 8, 2),
    private var firmwareVersion: ByteArray = byteArrayOf(2, 1, 0, 0),
    var batteryLevel: Int = 80,
    var isCharging: Boolean = false,
    pairingKey: ByteArray? = null
) {
    /** The session key agreed at the last pairing; null before. */
    @Volatile
    var key: ByteArray? = pairingKey
        private set

    /** The check value the reader shows while pairing. */
    @Volatile
    var checkValue: Int? = null
        private set

    /** Every text the reader was asked to display, in order. */
    val displayed: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** The frames the reader was sent, in order. */
    val received: MutableList<CroneCommand> = java.util.Collections.synchronizedList(mutableListOf())

    /** Where the reader sends answers and events. */
    @Volatile
    var output: (CroneCommand) -> Unit = {}

    /** False: no card comes to the reader, which waits for one until the payment is canceled. */
    @Volatile
    var cardInReach = true

    /** True: the card is tapped (contactless), not inserted. */
    @Volatile
    var tapsCard = false

    /** The tip, in cents, the card holder enters on the reader's keys when the reader asks for one; null: none yet, the prompt waits. */
    @Volatile
    var tip: Long? = 0L

    /** The link drops at the reset (0903), which it does not answer; the peripheral that carries the link sets it. */
    @Volatile
    var onReset: () -> Unit = {}

    /** The software (0901) and firmware (0904) an update gave, installed at the reset (0903) that follows. */
    private var pendingSoftware: ByteArray? = null
    private var pendingFirmware: ByteArray? = null

    /** A payment waits for its card. */
    private var waitingForCard = false

    /** The test card is in the reader. */
    private var cardInside = false

    /** The test card is in the reader and its payment is over. */
    private var cardCompleted = false

    private var generator: DatecsSecretGeneratorImpl? = null
    private var appPublicKey: ByteArray? = null
    private var appNonce: ByteArray? = null

    private fun answer(request: CroneCommand, data: ByteArray) =
        output(CommandBuilder(request.sequence, request.command).data(data).build())

    private fun event(command: Int, data: ByteArray) = output(CommandBuilder(0, command).data(data).build())

    private fun valueOf(request: CroneCommand): ByteArray {
        val data = request.data()
        return data.copyOfRange(3, 3 + (data[2].toInt() and 0xff))
    }

    fun handle(request: CroneCommand) {
        received.add(request)
        when (request.command) {
            COMMAND_DEVICE_INFO -> answer(request, deviceInfo())
            COMMAND_DISPLAY_TEXT -> {
                val data = request.data()
                displayed.add(String(data, 6, data.size - 6, Charset.forName("Windows-1252")))
                answer(request, byteArrayOf(STATUS_OK.toByte()))
                if (cardCompleted) {
                    cardCompleted = false
                    cardInside = false
                    event(COMMAND_CARD_REMOVED, ByteArray(0))
                }
            }
            COMMAND_INIT_TX -> {
                answer(request, byteArrayOf(STATUS_OK.toByte()))
                waitingForCard = !cardInReach
                cardInside = cardInReach && !tapsCard
                if (cardInReach) {
                    event(if (tapsCard) COMMAND_CTLS_CARD_READ else COMMAND_CARD_INSERTED, ByteArray(0))
                    // The card's data, read with the chip or contactless (payment method tag 0xCF).
                    event(COMMAND_ONLINE_AUTH_REQUIRED, byteArrayOf(0xCF.toByte(), 1, if (tapsCard) 1 else 0) + tlv(0x5A, TEST_PAN.toByteArray()))
                }
            }
            // A payment canceled before its card ends with the card data it has: none; one that
            // ends with the card inside gives the card back.
            COMMAND_CANCEL_TX -> {
                answer(request, byteArrayOf(STATUS_OK.toByte()))
                if (waitingForCard) {
                    waitingForCard = false
                    event(COMMAND_ONLINE_AUTH_REQUIRED, byteArrayOf(0xCF.toByte(), 1, 0))
                } else if (cardInside && !cardCompleted) {
                    cardInside = false
                    event(COMMAND_CARD_REMOVED, ByteArray(0))
                }
            }
            // The backend's answer for the card: its response code (8A) "00" approves with the
            // authorisation code (89), and the reader tells the payment completed.
            COMMAND_ONLINE_RESULT -> {
                val tags = request.tlvReader().let { reader -> generateSequence { reader.next() }.associate { it.fullTag to it.toList().toByteArray() } }
                if (tags[0x8AL]?.contentEquals("00".toByteArray()) == true) {
                    event(COMMAND_TRANSACTION_COMPLETED, tlv(0x5A, TEST_MASKED_PAN.toByteArray()) + tlv(0x4F, TEST_AID) +
                        tlv(0x50, TEST_LABEL.toByteArray()) + tlv(0x89, tags[0x89L] ?: ByteArray(0)))
                    cardCompleted = cardInside
                }
                answer(request, byteArrayOf(STATUS_OK.toByte()))
            }
            // The tip entered: its amount as 12 BCD digits (tag 02).
            COMMAND_CAPTURE_GRATUITY -> tip?.let { cents -> answer(request, tlv(0x02, "%012d".format(cents).chunked(2).map { it.toInt(16).toByte() }.toByteArray())) }
            COMMAND_START_PAIRING -> {
                val gen = DatecsSecretGeneratorImpl()
                generator = gen
                val appKey = valueOf(request)
                appPublicKey = appKey
                if (!gen.remotePublicKey(appKey)) answer(request, byteArrayOf(1)) else answer(request, withLength(gen.getPublicKey()))
            }
            COMMAND_CONFIRMATION_VALUE -> {
                val gen = generator ?: return answer(request, byteArrayOf(1))
                gen.remoteConfirmValue(request.data())
                answer(request, withLength(gen.confirmValue()))
            }
            COMMAND_NONCE_VALUE -> {
                val gen = generator ?: return answer(request, byteArrayOf(1))
                val nonce = request.data()
                if (!gen.validate(nonce)) return answer(request, byteArrayOf(1))
                appNonce = nonce
                answer(request, withLength(gen.getNonce()))
            }
            COMMAND_DISPLAY_CHECK_VALUE -> {
                checkValue = appCheckValue()
                answer(request, byteArrayOf(STATUS_OK.toByte()))
            }
            COMMAND_FINALIZE_BONDING -> {
                val gen = generator
                val data = request.data()
                val accepted = data[0].toInt() == STATUS_OK && gen != null &&
                    data.copyOfRange(2, 2 + data[1]).contentEquals(gen.secretKCV())
                if (accepted) key = gen!!.secret()
                generator = null
                checkValue = null
                answer(request, byteArrayOf(if (accepted) STATUS_OK.toByte() else 1))
            }
            0x0901, 0x0904 -> {
                if (request.command == 0x0901) pendingSoftware = request.data() else pendingFirmware = request.data()
                answer(request, byteArrayOf(STATUS_OK.toByte()))
            }
            0x0903 -> {
                pendingSoftware?.let { softwareVersion = it }
                pendingFirmware?.let { firmwareVersion = it }
                pendingSoftware = null
                pendingFirmware = null
                onReset()
            }
            // Configuration and other commands are taken with an OK status.
            else -> answer(request, byteArrayOf(STATUS_OK.toByte()))
        }
    }

    /** The user's answer on the reader's keys to the check value shown. */
    fun confirmCheckValue(accept: Boolean) =
        event(COMMAND_COMPLETE_PAIRING, byteArrayOf((if (accept) STATUS_OK else STATUS_CHECK_VALUE_REJECTED).toByte()))

    fun raiseEvent(command: Int, data: ByteArray = ByteArray(0)) = event(command, data)

    private fun tlv(tag: Int, value: ByteArray) = byteArrayOf(tag.toByte(), value.size.toByte()) + value

    private fun withLength(value: ByteArray) = byteArrayOf(STATUS_OK.toByte(), value.size.toByte()) + value

    /**
     * The six-digit code from the app's side of the exchange (its key and nonce first), which is
     * what the app shows.
     */
    private fun appCheckValue(): Int? {
        val gen = generator ?: return null
        val pkApp = appPublicKey?.drop(1)?.toByteArray() ?: return null
        val nApp = appNonce ?: return null
        val pkReader = gen.getPublicKey().drop(1).toByteArray()
        val mac = ByteArray(16)
        CMac(AESEngine()).apply {
            init(KeyParameter(nApp))
            update(pkApp, 0, pkApp.size)
            update(pkReader, 0, pkReader.size)
            update(gen.getNonce(), 0, 16)
            doFinal(mac, 0)
        }
        val code = (mac[12].toLong() and 0xff shl 24) or (mac[13].toLong() and 0xff shl 16) or
            (mac[14].toLong() and 0xff shl 8) or (mac[15].toLong() and 0xff)
        return (code % 1000000).toInt()
    }

    /** Device info as private TLV tags 0xC1.. (tag number, then one length byte). */
    private fun deviceInfo(): ByteArray {
        fun tag(number: Int, value: ByteArray) = byteArrayOf((0xC0 or number).toByte(), value.size.toByte()) + value
        val serialBytes = ByteArray(4) { (serial shr (24 - it * 8)).toByte() }
        return tag(0x03, serialBytes) +
            tag(0x02, byteArrayOf(0x02)) +
            tag(0x0C, byteArrayOf(0x00, 0x11)) +
            tag(0x01, softwareVersion) +
            tag(0x09, firmwareVersion) +
            tag(0x0A, byteArrayOf(0, 5, 1, 2)) +
            tag(0x07, byteArrayOf(batteryLevel.toByte(), if (isCharging) 1 else 0))
    }
}

/** The backend's answer for the card, run by the reader; the payment ends with COMMAND_TRANSACTION_COMPLETED. */
const val COMMAND_ONLINE_RESULT = 0x0402

private const val TEST_PAN = "4761739001010119"
private const val TEST_MASKED_PAN = "476173******0119"
private val TEST_AID = byteArrayOf(0xA0.toByte(), 0, 0, 0, 0x03, 0x10, 0x10)
private const val TEST_LABEL = "VISA CREDIT"
