/*
 * Room access to CPLastCall rows; getLastCalls returns an owner's calls newest first, together
 * with rows whose local equals EMPTY_NUMBER.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.common.EMPTY_NUMBER
import com.bratabex.cphone.entity.CPLastCall

@Dao
interface LastCallDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setLastCall(lastCall: CPLastCall?): Long?

    @Query("SELECT * FROM CPLastCall WHERE local = :owner AND remote = :number AND type = :outgoing")
    fun getLastCall(owner: String?, number: String?, outgoing: Boolean): CPLastCall?

    @Query("SELECT * FROM CPLastCall WHERE local = :owner OR local = '$EMPTY_NUMBER' ORDER BY time DESC")
    fun getLastCalls(owner: String?): List<CPLastCall>

    @Delete
    fun removeLastCall(lastCall: CPLastCall?)

    @Delete
    fun removeLastCalls(lastCalls: List<CPLastCall?>): Int

    /**
     * Counts unchecked calls for this owner only; rows whose local is EMPTY_NUMBER are not counted
     * here.
     */
    @Query("SELECT (SELECT COUNT(*) FROM CPLastCall WHERE checked = 0 AND local = :owner) AS count")
    fun getMissedCalls(owner: String?): Int

    /**
     * Marks every unchecked call as checked for all owners, not only the owner counted above.
     */
    @Query("UPDATE CPLastCall SET checked = 1 WHERE checked = 0")
    fun setCallsChecked()
}
