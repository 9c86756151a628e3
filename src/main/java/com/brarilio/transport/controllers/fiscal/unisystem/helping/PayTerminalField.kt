/*
 * Mutable field description holding a name, numeric type and length.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.helping

data class PayTerminalField(
    var name: String,
    var type: Int,
    var length: Int
)
