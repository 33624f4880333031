/*
 * Room migration from schema 56 to 57 that adds isUserContact to CPContact.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_56_57: Migration(56, 57) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The NOT NULL column needs a default, so every existing contact gets 1.
        database.execSQL("ALTER TABLE CPContact ADD isUserContact INTEGER DEFAULT 1 NOT NULL")
    }
}
