package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION_61_62: Migration(61, 62) {
    /**
     * Invitations created before version 62 keep a null language.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // To save the language of the invitation.
        database.execSQL("ALTER TABLE CPInvitation ADD lang TEXT")
    }
}
