package com.zalsavel.payments.android.payment

/** The backend's approval of a payment, as parsed from its answer (see payment.network). */
data class TransactionApprovedPayload(
    val amount: Long,
    val cardType: String?,
    val tsi: String?,
    val cardPaymentEntryMode: String?,
    val cardholderVerificationMethod: String?,
    val tvr: String?,
    val cardIssuingBank: String?,
    val maskedPan: String?,
    val applicationName: String?,
    val applicationIdentifier: String?,
    val authorizationCode: String?,
    val installmentAmount: Long?,
    val nrOfInstallments: Int?,
    val mxFiid: String?,
    val mxCardType: String?,
    val mxPaymentMethodCode: String?,
    val cardHash: String?,
    val reference: TransactionReference?,
    val referenceNumber: String?,
    val cardHolderName: String?,
    val cardPaymentUUID: String?
) {
    /** Last four digits of the masked PAN, or null without one. */
    val cardLastDigits: String?
        get() = maskedPan?.takeLast(4)
}
