/*
 * Step 45 to 46 adds a nullable attachState INTEGER column to CPChatMessage, and existing messages
 * get NULL.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_45_46 : Migration(45, 46) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChatMessage ADD attachState INTEGER")
    }
}
