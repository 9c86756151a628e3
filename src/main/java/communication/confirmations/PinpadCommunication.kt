/*
 * Runs the pinpad exchanges for transactions, Z reports and terminal info. Each start call writes
 * a request and waits for the pinpad's ACK; for transactions and Z reports it also waits for a
 * matching 9-byte confirmation. The paired read call then takes the result packet, validates it
 * and mostly ACKs it and replies with an acknowledgement-type Confirm9.
 */
package communication.confirmations

import communication.IPinpad
import communication.PacketValidator
import communication.checkAckReceived
import communication.writeACK
import protocol.help.BytesUtils
import protocol.requests.GetTerminalInfo
import protocol.requests.Transaction
import protocol.requests.MESSAGE_TYPE_ACKNOWLEDGEMENT
import protocol.requests.MESSAGE_TYPE_INIT_AWAIT
import protocol.requests.ZReport
import usecases.information.TerminalInfo
import usecases.transactions.PaymentResult
import usecases.zrep.ZRepResult

/**
 * Data-class equality means both message id and type must match. readConfirm9 has already sent its
 * ACK by this point.
 */
private fun IPinpad.requireConfirmation(expected: Confirm9) {
    if (readConfirm9() == expected) println("Confirmation received") else throw Exception("Inappropriate confirmation was received")
}

private fun IPinpad.requireConfirmation(expected: Confirm10) {
    if (readConfirm10() != expected) throw Exception("Inappropriate confirmation was received")
}

/**
 * The ACK is written right after reading, before the caller validates the trimmed packet.
 */
private fun IPinpad.readAndAcknowledge(size: Int, timeout: Int): ByteArray {
    val result = read(size, timeout)
    writeACK()
    return BytesUtils.trim(result)
}

fun IPinpad.startTransaction(transaction: Transaction) {
    val request = transaction.buildMessage() ?: throw Exception("Cannot encode such purchase")
    write(request)
    println("Sent transaction data")
    checkAckReceived()
    requireConfirmation(Confirm9(transaction.messageId, MESSAGE_TYPE_INIT_AWAIT))
}

private fun IPinpad.writeResultConfirmation(messageId: String) {
    write(Confirm9(messageId, MESSAGE_TYPE_ACKNOWLEDGEMENT).toByteArray())
}

fun IPinpad.readPaymentResult(messageId: String): PaymentResult {
    val response = readAndAcknowledge(PaymentResult.SIZE, timeout = 0)

    if (!PacketValidator.validate(response)) {
        throw Exception("Invalid result received")
    }

    writeResultConfirmation(messageId)
    return PaymentResult.of(response)
}

fun IPinpad.startZReport() {
    val request = ZReport.buildMessage() ?: throw Exception("Cannot build zrep command")
    write(request)
    checkAckReceived()
    requireConfirmation(Confirm9(ZReport.MESSAGE_ID, MESSAGE_TYPE_INIT_AWAIT))
}

fun IPinpad.readZReportResult(): ZRepResult {
    val response = readAndAcknowledge(ZRepResult.SIZE, 0)

    // Checked before validation because validate rejects anything under 9 bytes. In this case no
    // result confirmation is written.
    if (response.isEmpty())
        return ZRepResult.successfulWithoutData

    if (!PacketValidator.validate(response))
        throw Exception("Invalid result received")

    writeResultConfirmation(ZReport.MESSAGE_ID)
    return ZRepResult.of(response)
}

fun IPinpad.writeGetTerminalInfo() {
    val request = GetTerminalInfo.buildMessage() ?: throw Exception("Cannot create get terminal info request")
    write(request)
    checkAckReceived()
}

fun IPinpad.readTerminalInfoResult(): TerminalInfo {
    // Unlike the other results, this one is neither ACKed nor answered with a confirmation.
    val response = read(TerminalInfo.SIZE, 0)
    val trimmedBytes = BytesUtils.trim(response)

    if (!PacketValidator.validate(trimmedBytes))
        throw Exception("Invalid result received")

    return TerminalInfo.of(trimmedBytes)
}
