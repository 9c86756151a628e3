/*
 * Holds one receipt to print: its items and payments, optional header and footer text, a return
 * flag and a cash-box flag.
 */
package com.brarilio.transport.controllers.fiscal.maria.data

import com.brarilio.transport.controllers.fiscal.UkrFiscalItem
import com.brarilio.transport.future.Payment

data class MariaFiscalReceipt(
	val isReturnReceipt: Boolean,
	val header: String?,
	val footer: String?,
	val openCashBox: Boolean,
	val items: List<UkrFiscalItem>,
	val payments: List<Payment>
)
