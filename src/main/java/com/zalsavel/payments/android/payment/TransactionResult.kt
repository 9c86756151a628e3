/*
 * Turns an approved-transaction payload into the public result payload. Most fields are copied in
 * the order the constructor expects, while gratuity and an internal reference are derived from the
 * payload's optional reference.
 */
package com.zalsavel.payments.android.payment

internal fun TransactionApprovedPayload.toResult(): Transaction.ResultPayload {
    return TransactionResultPayloadImpl(
        amount,
        // Gratuity is read from the reference; a missing or non-numeric value yields null
        try {
            reference?.get("gratuityAmount")?.toLong()
        } catch (ignore: NumberFormatException) {
            // Swallowing the parse failure means one malformed gratuity value cannot fail the
            // whole conversion.
            null
        },
        cardType,
        tsi,
        cardPaymentEntryMode,
        cardholderVerificationMethod,
        tvr,
        cardIssuingBank,
        maskedPan,
        applicationName,
        applicationIdentifier,
        authorizationCode,
        installmentAmount,
        nrOfInstallments,
        mxFiid,
        mxCardType,
        mxPaymentMethodCode,
        cardHash,
        reference?.prepareInternal(this),
        referenceNumber
    )
}
