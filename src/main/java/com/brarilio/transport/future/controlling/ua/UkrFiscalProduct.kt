/*
 * Describes one product row as syncUkrProductsDB writes it.
 */
package com.brarilio.transport.future.controlling.ua

interface UkrFiscalProduct {
    val id: Int
    val name: String
    val tax: Byte
    val isWeightProduct: Boolean
}
