/*
 * Records session strings under the instance lock; `get` returns true only for sessions added and
 * not since removed, and false for unknown ones.
 */
package com.zalsavel.android.qrc.ui.refund

class ElevationInMemoryStorage {

    private val sessions: MutableMap<String, Boolean> = LinkedHashMap()

    fun add(session: String) {
        synchronized(this) {
            sessions[session] = true
        }
    }

    operator fun get(session: String): Boolean {
        synchronized(this) {
            return sessions[session] == true
        }
    }

    fun remove(session: String) = synchronized(this) {
        sessions.remove(session)
    }
}
