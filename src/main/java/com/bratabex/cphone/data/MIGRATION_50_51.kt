/*
 * Step 50 to 51 adds chatRemoved with DEFAULT 0 NOT NULL, so existing chats count as not removed
 * in chatRemoved = 0 queries.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_50_51 : Migration(50, 51) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChat ADD chatRemoved INTEGER DEFAULT 0 NOT NULL")
    }
}
