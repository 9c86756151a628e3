/*
 * Immutable value holding an item's name, tax and weight-product flag.
 */
package com.brarilio.helpers.database.model

data class FiscalItemUnisystem(val name: String, val tax: String, val isWeightProduct: Boolean) {
}
