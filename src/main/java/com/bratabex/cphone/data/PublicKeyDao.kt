/*
 * Room DAO for the PublicKey table, with upsert, delete of one entity, listing, clearing and
 * counting.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.PublicKey

@Dao
interface PublicKeyDao {

    /**
     * REPLACE overwrites a row whose key conflicts instead of throwing, so saving the same key
     * twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setPublicKey(publicKey: PublicKey): Long?
    @Delete
    fun deletePublicKey(publicKey: PublicKey)
    @Query("SELECT * FROM PublicKey")
    fun getPublicKeys(): List<PublicKey>
    @Query("DELETE FROM PublicKey")
    fun clear()
    /**
     * Counts rows in SQL without loading them, which is cheaper than getPublicKeys().size.
     */
    @Query("SELECT count() FROM PublicKey")
    fun getPublicKeysCount(): Int
}
