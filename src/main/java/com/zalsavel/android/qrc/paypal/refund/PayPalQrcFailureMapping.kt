/*
 * Translates the shared refund and retrieval failure reasons into their PayPal-facing
 * counterparts, case for case by name, so callers of the PayPal API never see the shared types.
 * Each branch calls the PayPal type's no-argument constructor. Both whens are expression bodies
 * over sealed classes and must stay exhaustive, so a new subclass of RefundFailureReason or
 * RetrieveFailureReason fails to compile until it gets a branch here.
 */
package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RetrieveFailureReason

/**
 * Covers all eleven refund reasons; for example RefundFailureReason.AmountTooHigh becomes
 * PayPalQrcRefundFailureReason.AmountTooHigh.
 */
fun RefundFailureReason.toPayPalQrcRefundFailureReason(): PayPalQrcRefundFailureReason = when (this) {
    is RefundFailureReason.NotAuthenticated -> PayPalQrcRefundFailureReason.NotAuthenticated()
    is RefundFailureReason.NotAuthorized -> PayPalQrcRefundFailureReason.NotAuthorized()
    is RefundFailureReason.AlreadyRefunded -> PayPalQrcRefundFailureReason.AlreadyRefunded()
    is RefundFailureReason.NotFound -> PayPalQrcRefundFailureReason.NotFound()
    is RefundFailureReason.AmountTooHigh -> PayPalQrcRefundFailureReason.AmountTooHigh()
    is RefundFailureReason.PartialRefundNotSupported -> PayPalQrcRefundFailureReason.PartialRefundNotSupported()
    is RefundFailureReason.InsufficientFunds -> PayPalQrcRefundFailureReason.InsufficientFunds()
    is RefundFailureReason.RefundExpired -> PayPalQrcRefundFailureReason.RefundExpired()
    is RefundFailureReason.TechnicalError -> PayPalQrcRefundFailureReason.TechnicalError()
    is RefundFailureReason.NetworkError -> PayPalQrcRefundFailureReason.NetworkError()
    is RefundFailureReason.Failed -> PayPalQrcRefundFailureReason.Failed()
}

/**
 * Retrieval has five reasons, mapped by name; refund-only reasons such as AlreadyRefunded have no
 * counterpart here.
 */
fun RetrieveFailureReason.toPayPalQrcRetrieveFailureReason(): PayPalQrcRetrieveFailureReason = when (this) {
    is RetrieveFailureReason.NotAuthenticated -> PayPalQrcRetrieveFailureReason.NotAuthenticated()
    is RetrieveFailureReason.NotAuthorized -> PayPalQrcRetrieveFailureReason.NotAuthorized()
    is RetrieveFailureReason.NotFound -> PayPalQrcRetrieveFailureReason.NotFound()
    is RetrieveFailureReason.TechnicalError -> PayPalQrcRetrieveFailureReason.TechnicalError()
    is RetrieveFailureReason.NetworkError -> PayPalQrcRetrieveFailureReason.NetworkError()
}
