package com.brarilio.transport.future.controlling

private enum class ActionType {
    ForcePrint, Confirm, Print
}
