package com.bratabex.cphone.entity

/**
 * An unset timestamp of 0 is replaced on first read, so 0 is never returned.
 */
class PrivateKey(var user: String = "", var key: String = "") {
    var id: Long? = null
    // Stamped lazily on first read and kept from then on
    var timeStamp: Long = 0
        get() {
            if (field == 0L) {
                field = System.currentTimeMillis()
            }
            return field
        }
}
