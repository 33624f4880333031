/*
 * Room database with the CPLastCall table only, at version 7, the version PHONE_MIGRATION_6_7 ends
 * at.
 */
package com.bratabex.cphone.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bratabex.cphone.entity.CPLastCall

@Database(entities = arrayOf(
    CPLastCall::class,
    ), version = 7, exportSchema = false)
abstract class PhoneDataBase : RoomDatabase() {
    /**
     * Room generates the implementation that returns this DAO.
     */
    abstract val lastCallDao: LastCallDao

}
