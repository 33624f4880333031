package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_62_63: Migration(62, 63) {
    /**
     * Nullable, so chats from before version 63 have no saved position and read null.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // To keep the last position within the chat.
        database.execSQL("ALTER TABLE CPChat ADD lastPosition INTEGER")
    }
}
