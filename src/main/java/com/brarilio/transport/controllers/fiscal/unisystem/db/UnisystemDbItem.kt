/*
 * Immutable product record implementing UkrFiscalProduct; the weight flag is false unless given.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.db

import com.brarilio.transport.future.controlling.ua.UkrFiscalProduct

data class UnisystemDbItem(
    override val id: Int,
    override val tax: Byte,
    override val name: String,
    override val isWeightProduct: Boolean = false
) : UkrFiscalProduct
