package com.zalsavel.payments.android.payment

/** An action that the current state of a payment does not accept. */
internal class IllegalTransitionException(state: Any, action: Any) :
    AssertionError("Invalid action $action in state ${state::class.java.simpleName}")
