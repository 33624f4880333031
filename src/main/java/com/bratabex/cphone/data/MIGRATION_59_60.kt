/*
 * Room migration from schema 59 to 60 that adds showEmpty to CPChat, and existing chats get the
 * NOT NULL default 0.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_59_60: Migration(59, 60) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChat ADD showEmpty INTEGER DEFAULT 0 NOT NULL")
    }
}
