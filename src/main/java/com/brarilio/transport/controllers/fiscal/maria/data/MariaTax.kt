/*
 * Pairs a tax group index with its percent text.
 */
package com.brarilio.transport.controllers.fiscal.maria.data

data class MariaTax(
	val group: Int,
	val percent: String
) {
	override fun toString(): String {
		// Group 0 with percent "20" gives "А020"; a group outside 0..7 throws.
		return "АБВГДЕЖЗ"[group] + "0" + percent
	}
}
