/*
 * Room access to the CPContact table: single and bulk inserts and deletes, filtered lookups of
 * user contacts, and reads by _id or number.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.CPContact

@Dao
interface ContactDao {
    /**
     * REPLACE overwrites a contact with the same primary key instead of failing; the returned row
     * id identifies the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setContact(contact: CPContact?): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setContacts(contacts: List<CPContact>?)

    @Delete
    fun delete(contacts: CPContact?)

    /**
     * Rows are matched by primary key; the return value counts the rows actually deleted.
     */
    @Delete
    fun deleteAll(contacts: List<CPContact?>?): Int

    /**
     * User contacts whose name, surname, phone or email matches the LIKE pattern filter, sorted
     * by name.
     */
    @Query("SELECT * FROM CPContact WHERE isUserContact = 1 AND (name LIKE :filter OR surname LIKE :filter OR phone LIKE :filter OR email LIKE :filter) ORDER BY name ASC")
    fun getUserContacts(filter: String?): List<@kotlin.jvm.JvmSuppressWildcards CPContact>

    @Query("SELECT * FROM CPContact")
    fun getContacts(): List<CPContact>

    @Query("SELECT * FROM CPContact WHERE _id = :id")
    fun getContact(id: Long?): CPContact?

    @Query("SELECT COUNT(*) FROM CPContact")
    fun countContacts(): Int

    /**
     * A null number matches nothing; if several contacts share a number, only one is returned.
     */
    @Query("SELECT * FROM CPContact WHERE number = :number")
    fun getContactByNumber(number: String?): CPContact?
}
