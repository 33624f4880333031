/*
 * Room migration for the phone database from version 3 to 4 that adds checked and duration to
 * CPLastCall.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object PHONE_MIGRATION_3_4: Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default for a NOT NULL column, so existing calls start with checked 0,
        // while duration stays null.
        database.execSQL("ALTER TABLE CPLastCall ADD checked INTEGER DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE CPLastCall ADD duration INTEGER")
    }
}
