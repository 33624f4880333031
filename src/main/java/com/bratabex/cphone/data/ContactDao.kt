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
     * REPLACE overwrites a contact with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setContact(contact: CPContact?): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setContacts(contacts: List<CPContact>?)

    @Delete
    fun delete(contacts: CPContact?)

    /**
     * Returns how many rows were deleted.
     */
    @Delete
    fun deleteAll(contacts: List<CPContact?>?): Int

    /**
     * The filter parameter does not appear in the SQL, so every non-local contact is returned,
     * sorted by name.
     */
    @Query("SELECT * FROM CPContact WHERE localContact = 0 ORDER BY name ASC")
    fun getUserContacts(filter: @SqlBoolExpression String?): List<@kotlin.jvm.JvmSuppressWildcards CPContact>?

    @Query("SELECT * FROM CPContact")
    fun getContacts(): List<CPContact>?

    @Query("SELECT * FROM CPContact WHERE id = :id")
    fun getContact(id: Long?): CPContact?

    @Query("SELECT COUNT(*) FROM CPContact")
    fun countContacts(): Int

    /**
     * If several contacts share the number, Room returns the first one.
     */
    @Query("SELECT * FROM CPContact WHERE number = :number")
    fun getContactByNumber(number: String?): CPContact?
}
