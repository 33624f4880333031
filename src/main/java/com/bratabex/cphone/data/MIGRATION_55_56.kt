/*
 * Room migration from schema 55 to 56 that adds nullable email and phone text columns to both
 * CPAccount and CPContact, so existing accounts and contacts read null for all four.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_55_56: Migration(55, 56) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPAccount ADD email TEXT")
        database.execSQL("ALTER TABLE CPAccount ADD phone TEXT")
        database.execSQL("ALTER TABLE CPContact ADD email TEXT")
        database.execSQL("ALTER TABLE CPContact ADD phone TEXT")
    }
}
