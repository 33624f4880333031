package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Both columns are nullable, so existing chats start with no mute time and no draft.
 */
object MIGRATION_60_61: Migration(60, 61) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // It indicates to what time chat is muted, until when we suppress
        // notifications.
        database.execSQL("ALTER TABLE CPChat ADD disableNotificationsUntil INTEGER")
        // A text, that user has typed, but hasn't sent yet.
        database.execSQL("ALTER TABLE CPChat ADD lastUnsentMessage TEXT")
    }
}
