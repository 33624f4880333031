/*
 * Step 46 to 47 adds messageId TEXT to CPChatMessage; older rows stay NULL and match no messageId
 * lookup.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object MIGRATION_46_47 : Migration(46, 47) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPChatMessage ADD messageId TEXT")
    }
}
