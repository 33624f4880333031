/*
 * Room migration from schema 54 to 55 that adds a nullable surname text column to CPAccount.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_54_55: Migration(54, 55) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPAccount ADD surname TEXT")
    }
}
