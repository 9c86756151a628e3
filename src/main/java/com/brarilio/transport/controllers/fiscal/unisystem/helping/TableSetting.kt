/*
 * Mutable record of a table's number, size and maximum row count.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.helping

data class TableSetting(
    var number: Int,
    var size: Int,
    var maxRowsCount: Int

)
