/*
 * Pairs a user with a public key string, plus an optional hash and id.
 */
package com.bratabex.cphone.entity

class PublicKey(
    var user: String = "",
    var key: String = ""
) {
    var hash: String? = null
    var id: Long? = null
}
