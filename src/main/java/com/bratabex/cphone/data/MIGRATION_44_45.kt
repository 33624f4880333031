/*
 * Step 44 to 45 adds nullable lastMessage and lastMessageTime columns to CPChat, the columns
 * updateLastMessage writes; existing chats get NULL.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_44_45 : Migration(44, 45) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChat ADD lastMessage INTEGER")
        database.execSQL("ALTER TABLE CPChat ADD lastMessageTime INTEGER")
    }
}
