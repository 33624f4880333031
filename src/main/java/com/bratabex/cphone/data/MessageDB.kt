/*
 * Base for message stores kept in a SharedPreferences file named by the name argument and opened
 * with mode 0. Subclasses supply clear and getAll, and contains and removeMessage read and edit
 * the shared settings directly.
 */
package com.bratabex.cphone.data

import android.content.Context
import android.content.SharedPreferences

abstract class MessageDB (
    context: Context, name: String
) {
    protected val settings: SharedPreferences =
        context.getSharedPreferences(name, 0)

    abstract fun clear()
    abstract fun getAll(): Map<String, *>

    fun contains(id: String): Boolean =
        settings.contains(id)

    /**
     * A null id is ignored. apply writes to disk asynchronously, so the removal may not be stored
     * yet when this returns.
     */
    fun removeMessage(id: String?) {
        id?.let {
            settings.edit().remove(id).apply()
        }
    }
}
