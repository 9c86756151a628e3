/*
 * Holds register identity, clock and shift state; lastZReportNumber equals zNumber while a shift
 * is open, otherwise zNumber minus one (42 gives 41).
 */
package com.brarilio.transport.controllers.fiscal.maria.data

import java.util.Date

data class MariaStatus(
	val serialNumber: String,
	val registeredNumber: String,
	val organization: String,
	val systemTime: Date,
	val isShiftOpened: Boolean,
	val zNumber: Int,
) {
	val lastZReportNumber: Int = if (!isShiftOpened) zNumber - 1 else zNumber
}
