package com.zalsavel.payments.android.readers.core.network.extensions

import com.zalsavel.android.commons.network.Scope

/**
 * The OAuth scopes a token for this request scope must carry.
 */
fun Scope.toAuthScopes(): Array<String> = when (this) {
    Scope.Payment -> arrayOf("payment")
    Scope.Refund -> arrayOf("payment", "refund")
}
