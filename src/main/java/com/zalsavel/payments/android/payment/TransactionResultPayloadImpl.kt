/*
 * Holds the outcome of a finished payment as a parcelable record that compares by value and
 * implements Transaction.ResultPayload. Its fields mirror TransactionApprovedPayload, except that
 * it adds gratuityAmount, calls the entry mode cardEntryMode, and has no card holder name or card
 * payment UUID.
 */
package com.zalsavel.payments.android.payment

import kotlinx.parcelize.Parcelize

@Parcelize
internal data class TransactionResultPayloadImpl(
    override val amount: Long,
    override val gratuityAmount: Long?,
    override val cardType: String?,
    override val tsi: String?,
    override val cardEntryMode: String?,
    override val cardholderVerificationMethod: String?,
    override val tvr: String?,
    override val cardIssuingBank: String?,
    override val maskedPan: String?,
    override val applicationName: String?,
    override val applicationIdentifier: String?,
    override val authorizationCode: String?,
    override val installmentAmount: Long?,
    override val nrOfInstallments: Int?,
    override val mxFiid: String?,
    override val mxCardType: String?,
    override val mxPaymentMethodCode: String?,
    override val cardHash: String?,
    override val reference: TransactionReference?,
    override val referenceNumber: String?
) : Transaction.ResultPayload
