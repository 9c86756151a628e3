/*
 * Lists the three print-related action kinds: ForcePrint, Confirm and Print.
 */
package com.brarilio.transport.future.controlling

enum class ActionType {
    ForcePrint, Confirm, Print
}
