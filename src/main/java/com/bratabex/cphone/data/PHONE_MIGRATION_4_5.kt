/*
 * Room migration for the phone database from version 4 to 5 that adds a nullable integer callType
 * column to CPLastCall.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object PHONE_MIGRATION_4_5: Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPLastCall ADD callType INTEGER")
    }
}
