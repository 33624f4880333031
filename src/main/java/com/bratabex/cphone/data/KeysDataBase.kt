/*
 * A separate Room database at version 4 with PrivateKey and PublicKey tables; KEYS_MIGRATION_3_4
 * leads into this version.
 */
package com.bratabex.cphone.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bratabex.cphone.entity.PrivateKey
import com.bratabex.cphone.entity.PublicKey

@Database(version = 4, entities = [PrivateKey::class, PublicKey::class])
abstract class KeysDataBase : RoomDatabase() {
    abstract val privateKeyDao: PrivateKeyDao
    abstract val publicKeyDao: PublicKeyDao
}
