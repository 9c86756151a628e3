/*
 * Stores HTTP headers as a map from name to a list of values, filled through a DSL header block.
 * containsKey and get lowercase the query and every stored name in the English locale, while put
 * keeps the name as given.
 */
package com.zalsavel.android.net

import java.util.Locale

/**
 * Header names are looked up ignoring case. Adding a header whose name already
 * exists appends its value to that header's list.
 */
@RequestDsl
class Headers : HashMap<String, List<String>>() {

    fun header(block: Header.Builder.() -> Unit) {
        val header = Header.Builder().apply(block).build()
        // Because the check ignores case, "Accept" then "accept" appends to the list stored under
        // "Accept" instead of adding a second key.
        if (containsKey(header.name)) {
            val mutable = get(header.name) as MutableList<String>?
            mutable?.add(header.value)
        } else {
            put(header.name, mutableListOf(header.value))
        }
    }

    override fun put(key: String, value: List<String>): List<String>? =
        super.put(key, value)

    override fun putIfAbsent(key: String, value: List<String>): List<String>? =
        super.putIfAbsent(key, value)

    override fun putAll(from: Map<out String, List<String>>) {
        val converted = from.filter { it.key != null }

        super.putAll(converted)
    }

    override fun containsKey(key: String): Boolean {
        // If two stored names differ only in case, associate keeps the later entry's list.
        val caseInsensitive = this.entries.associate {
            Pair(it.key.toLowerCase(Locale.ENGLISH), it.value)
        }

        return caseInsensitive.containsKey(key.toLowerCase(Locale.ENGLISH))
    }

    override fun get(key: String): List<String>? {
        val caseInsensitive = this.entries.associate {
            Pair(it.key.toLowerCase(Locale.ENGLISH), it.value)
        }

        return caseInsensitive[key.toLowerCase(Locale.ENGLISH)]
    }
}
