package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_63_64: Migration(63, 64) {
    /**
     * Nullable, so chats upgraded from version 63 have no unread time point yet.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // To keep time point of the last unread message.
        database.execSQL("ALTER TABLE CPChat ADD lastUnreadMessage INTEGER")
    }
}
