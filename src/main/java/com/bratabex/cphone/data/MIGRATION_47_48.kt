/*
 * Step 47 to 48 adds a nullable partsCount INTEGER column to CPChatMessage, and existing rows get
 * NULL.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_47_48 : Migration(47, 48) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChatMessage ADD partsCount INTEGER")
    }
}
