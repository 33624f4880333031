/*
 * Room migration for the phone database from version 6 to 7 that adds a nullable integer
 * chatIdInternal and a nullable text chatId to CPLastCall.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object PHONE_MIGRATION_6_7: Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPLastCall ADD chatIdInternal INTEGER")
        database.execSQL("ALTER TABLE CPLastCall ADD chatId TEXT")
    }
}
