/*
 * Room runs this migration when it upgrades a database from version 53 to 54. It adds the
 * CPInvitation table in its first form.
 */
package com.bratabex.cphone.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Creates the invitations table; email, phone and repeat come with 57_58, lang with 61_62.
 */
object MIGRATION_53_54: Migration(53, 54) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS leaves an existing table untouched. The created and status columns must be
        // non-null.
        database.execSQL("CREATE TABLE IF NOT EXISTS `CPInvitation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `firstName` TEXT, `lastName` TEXT, `code` TEXT, `passwordKey` TEXT, `number` TEXT, `expireDate` INTEGER, `created` INTEGER NOT NULL, `status` INTEGER NOT NULL)")
    }
}
