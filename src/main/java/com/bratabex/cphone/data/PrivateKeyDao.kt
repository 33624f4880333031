/*
 * Room DAO for the PrivateKey table, where one key is found by its userPublicKey column.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.PrivateKey

@Dao
interface PrivateKeyDao {
    /**
     * REPLACE overwrites a row whose key conflicts instead of failing, and the returned Long is
     * the row id Room reports for the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setPrivateKey(key: PrivateKey): Long?
    @Query("SELECT * FROM PrivateKey WHERE userPublicKey = :user")
    fun getPrivateKey(user: String): PrivateKey?
    @Delete
    fun deletePrivateKey(privateKey: PrivateKey)
    @Query("SELECT * FROM PrivateKey")
    fun getPrivateKeys(): List<PrivateKey>
    /**
     * Deletes every row at once, with no entity needed, unlike deletePrivateKey.
     */
    @Query("DELETE FROM PrivateKey")
    fun clear()
}
