/*
 * Room migration from schema 51 to 52 that adds a nullable integer autoDeleteMessageDelay column
 * to CPChat.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_51_52: Migration(51, 52) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChat ADD autoDeleteMessageDelay INTEGER")
    }
}
