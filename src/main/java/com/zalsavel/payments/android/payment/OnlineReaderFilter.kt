/*
 * Predicate that keeps only available readers whose isOnline flag is true.
 */
package com.zalsavel.payments.android.payment

import kotlin.jvm.functions.Function1

object OnlineReaderFilter : Function1<AvailableReader, Boolean> {
    override fun invoke(reader: AvailableReader): Boolean = reader.isOnline
}
