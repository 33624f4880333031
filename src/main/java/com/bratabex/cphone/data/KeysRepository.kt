/*
 * Interface for stored keys: private keys are set and fetched per user string, public keys are set
 * singly or from string pairs, and each kind can be listed, deleted one at a time or cleared.
 */
package com.bratabex.cphone.data

import com.bratabex.cphone.entity.PrivateKey
import com.bratabex.cphone.entity.PublicKey

interface KeysRepository {
    fun setPrivateKey(user: String, privateKey: String)
    fun setPublicKeys(publicKeys: List<Pair<String, String>>)
    fun setPublicKey(publicKey: PublicKey)
    fun getPrivateKey(user: String): PrivateKey?
    fun getPrivateKeys(): List<PrivateKey>
    fun getPublicKeys(): List<PublicKey>
    fun isEmpty(): Boolean
    fun deletePrivateKey(privateKey: PrivateKey)
    fun deletePublicKey(publicKey: PublicKey)
    fun clearPublicKeys()
    fun clearPrivateKeys()
}
