/*
 * Room migration for the phone database from version 5 to 6 that adds a nullable integer missCount
 * column to CPLastCall.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object PHONE_MIGRATION_5_6: Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPLastCall ADD missCount INTEGER")
    }
}
