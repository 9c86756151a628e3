/*
 * Holds the list of fiscal product items as one value.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.db

data class UnisystemDB(
    val items: List<UnisystemDbItem>
)
