/*
 * Step 43 to 44 drops CPLastCall with all its rows; it throws if that table does not exist.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_43_44 : Migration(43, 44) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE CPLastCall")
    }
}
