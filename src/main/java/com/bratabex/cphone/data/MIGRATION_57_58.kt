/*
 * Room migration from schema 57 to 58 that adds email, phone and repeat columns to CPInvitation.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_57_58: Migration(57, 58) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE CPInvitation ADD email TEXT")
        database.execSQL("ALTER TABLE CPInvitation ADD phone TEXT")
        // Unlike email and phone, repeat is NOT NULL, so existing invitations need the default of
        // 0.
        database.execSQL("ALTER TABLE CPInvitation ADD repeat INTEGER DEFAULT 0 NOT NULL")
    }
}
