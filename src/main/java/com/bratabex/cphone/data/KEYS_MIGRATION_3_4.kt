/*
 * Keys schema step 3 to 4: adds a nullable hash TEXT column to PublicKey, and existing rows get
 * NULL.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object KEYS_MIGRATION_3_4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE PublicKey ADD hash TEXT")
    }
}
