package com.brarilio.transport.controllers.fiscal.maria.data

import com.brarilio.transport.controllers.fiscal.maria.MariaProtocol
import com.brarilio.transport.future.controlling.ua.UkrFiscalProduct

data class MariaProduct(
	override val id: Int,
	override val name: String,
	override val tax: Byte,
	override val isWeightProduct: Boolean
) : UkrFiscalProduct {

	constructor(
		mID: String,
		name: String,
		taxMap: String,
		divisibility: Boolean
	) : this(parseId(mID), name, parseTax(taxMap), divisibility)

	companion object {
		private const val MAP_TAX_NDS0_EXCISE5 = "0Б000Е00"
		private const val MAP_TAX_NDS20_EXCISE5 = "А00000Ж0"

		// The first character is a hex digit, the rest is a decimal number
		private fun parseId(mID: String): Int {
			// The hex digit counts thousands, as the driver writes ids: "A012" gives 10012. An empty mID throws.
			return mID.first().toString().toInt(16) * 1000 + mID.substring(1).toInt()
		}

		// Otherwise the tax group is the position of the first group letter in the map, or -1
		private fun parseTax(taxMap: String): Byte {
			// The two exact maps take priority over the letter search; "00В00000" gives 2.
			return when (taxMap) {
				MAP_TAX_NDS20_EXCISE5 -> MariaProtocol.TAX_NDS20_EXCISE5
				MAP_TAX_NDS0_EXCISE5 -> MariaProtocol.TAX_NDS0_EXCISE5
				else -> taxMap.indexOfFirst { it in "АБВГДЕЖЗ" }
			}.toByte()
		}
	}
}
