/*
 * Room migration from schema 58 to 59 that adds a nullable textType text column to CPChatMessage.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_58_59: Migration(58, 59) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChatMessage ADD textType TEXT")
    }
}
