/*
 * Room access to the CPAccount table: insert-or-replace, list, lookup and delete by _id, and an
 * existence check by login.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.CPAccount

@Dao
interface AccountDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setAccount(account: CPAccount): Long?

    @Query("SELECT * FROM CPAccount")
    fun getAccounts(): List<CPAccount>

    @Query("SELECT * FROM CPAccount WHERE _id = :id")
    fun getAccount(id: Long): CPAccount?

    @Query("DELETE FROM CPAccount WHERE _id = :account")
    fun deleteAccount(account: Long?)

    /**
     * The COUNT maps to false only for zero; a null number never equals anything in SQL, so it
     * gives false.
     */
    @Query("SELECT COUNT(*) FROM CPAccount WHERE login = :number")
    fun hasAccount(number: String?): Boolean
}
