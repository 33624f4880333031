/*
 * Room access to CPInvitation rows: insert-or-replace, deletion of one or many, a full list, and
 * lookups by _id or number.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.CPInvitation

@Dao
interface InvitationsDao {
    /**
     * A conflicting primary key replaces the stored invitation rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setInvitation(invitation: CPInvitation?): Long?

    @Delete
    fun delete(invitation: CPInvitation?)

    @Query("SELECT * FROM CPInvitation")
    fun getInvitations(): List<CPInvitation>

    /**
     * A null id, or an id with no row, gives null.
     */
    @Query("SELECT * FROM CPInvitation WHERE _id = :id")
    fun getInvitation(id: Long?): CPInvitation?

    @Query("SELECT * FROM CPInvitation WHERE number = :number")
    fun getInvitationByNumber(number: String?): CPInvitation?

    @Delete
    fun deleteAll(invitations: List<CPInvitation>): Int
}
