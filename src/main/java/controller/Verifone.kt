/*
 * Turns a Payment into purchase or refund transactions and runs them on a pinpad, and also
 * forwards Z-report and terminal-info requests. The station number and currency code given at
 * construction go into every purchase and refund. The merchant is taken from the pinpad passed to
 * each call.
 */
package controller

import communication.IPinpad
import protocol.requests.Transaction
import usecases.information.GetInfoUseCase
import usecases.information.TerminalInfo
import usecases.transactions.PaymentResult
import usecases.transactions.purchase.PurchaseUseCase
import usecases.transactions.refund.RefundUseCase
import usecases.zrep.ZRepResult
import usecases.zrep.ZReportUseCase

class Verifone(
	private val stationNumber: Short,
	private val currencyCode: Short)
{
	/**
	 * A new PurchaseUseCase is built on each call, so nothing carries over between payments.
	 */
	fun pay(pinpad: IPinpad, payment: Payment) : PaymentResult {
		val purchase = Transaction.Purchase(
				stationNumber,
				payment.ecrReceiptNumber,
				payment.sum,
				payment.additionalSum,
				currencyCode,
				pinpad.merchant)

		val purchaseUseCase = PurchaseUseCase(purchase)

		return purchaseUseCase.run(pinpad)
	}

	/**
	 * rrn is passed through unchanged as the last Refund argument; all other fields are built
	 * exactly as in pay.
	 */
	fun refund(pinpad: IPinpad, payment: Payment, rrn: String) : PaymentResult {
		val refund = Transaction.Refund(
				stationNumber,
				payment.ecrReceiptNumber,
				payment.sum,
				payment.additionalSum,
				currencyCode,
				pinpad.merchant,
				rrn)

		val refundUseCase = RefundUseCase(refund)

		return refundUseCase.run(pinpad)
	}

	/**
	 * These need neither station number nor currency, so they run without a Verifone instance.
	 */
	companion object {
		fun zReport(pinpad: IPinpad) : ZRepResult {
			return ZReportUseCase.run(pinpad)
		}

		fun requestInfo(pinpad: IPinpad) : TerminalInfo {
			return GetInfoUseCase.run(pinpad)
		}
	}
}
