/*
 * Step 48 to 49 adds synced to CPAccount; SQLite needs DEFAULT 0 to add a NOT NULL column, so
 * existing accounts get 0.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_48_49 : Migration(48, 49) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPAccount ADD synced INTEGER DEFAULT 0 NOT NULL")
    }
}
