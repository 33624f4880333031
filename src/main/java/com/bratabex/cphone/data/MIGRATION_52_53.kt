/*
 * Room migration from schema 52 to 53 that adds isAudio and a nullable mimeType text column to
 * CPChatMessage.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_52_53: Migration(52, 53) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default to add a NOT NULL column, so existing rows get isAudio 0.
        database.execSQL("ALTER TABLE CPChatMessage ADD isAudio INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE CPChatMessage ADD mimeType TEXT")
    }
}
