/*
 * Immutable snapshot of a shift number, with date and time stored as integers.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.helping

data class UnisystemStatus(
    val shiftNum: Int,
    val date: Int,
    val time: Int
)
