/*
 * Adapts a Context into a function that opens a compiled XML resource parser by resource id.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import android.content.res.XmlResourceParser

internal class ContextXmlFetcher(private val context: Context) : (Int) -> XmlResourceParser {
    override fun invoke(resId: Int): XmlResourceParser = context.resources.getXml(resId)
}
