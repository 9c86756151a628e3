/*
 * Identifies a registered dependency by class and optional tag.
 */
package com.torlatro.android.sdk.core.context

class KeyTag<T>(val type: Class<T>, val tag: String?) {

    /**
     * Registry key; for example, String tagged "a" gives java.lang.String#a, and String untagged
     * gives java.lang.String.
     */
    internal val value: String = if (tag == null) type.name else "${type.name}#${tag}"

    constructor(type: Class<T>) : this(type, null)

    override fun toString(): String = "KeyTag(type=${type.name}, tag=$tag)"
}
