/*
 * Stores the active account id and reads the last screen from the private "CPhone" preferences
 * file.
 */
package com.bratabex.cphone.data

import android.content.Context
import android.content.SharedPreferences

class CPhoneSettings(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("CPhone", Context.MODE_PRIVATE)
    /**
     * Null when the key is absent; the -1 default is never returned because contains is checked
     * first.
     */
    val activeAccount: Long?
        get() {
            return if (isActiveAccount()) preferences.getLong(ACTIVE_ACCOUNT_KEY, -1L)
            else null
        }

    /**
     * JvmName avoids a clash with the property getter, which already compiles to
     * getActiveAccount().
     */
    @JvmName("activeAccountId") fun getActiveAccount() = activeAccount

    fun isActiveAccount(): Boolean = preferences.contains(ACTIVE_ACCOUNT_KEY)

    fun getLastScreen(): Int? {
        return preferences.getInt("lastScreen", CHAT_LIST_SCREEN)
    }

    /**
     * Null removes the key, so isActiveAccount turns false; apply updates memory at once and
     * writes to disk in the background.
     */
    fun setActiveAccount(id: Long?) {
        val editor = id?.let{
            preferences.edit().putLong(ACTIVE_ACCOUNT_KEY, it)
        } ?: preferences.edit().remove(ACTIVE_ACCOUNT_KEY)

        editor.apply()
    }

    companion object {
        const val CONTACTS_SCREEN = 0
        const val LAST_CALLS_SCREEN = 1
        const val CHAT_LIST_SCREEN = 2
    }
}
