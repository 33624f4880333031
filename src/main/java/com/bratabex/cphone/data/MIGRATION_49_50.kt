/*
 * Step 49 to 50 adds a nullable membersJList TEXT column to CPChat, and existing chats get NULL.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_49_50 : Migration(49, 50) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChat ADD membersJList TEXT")
    }
}
