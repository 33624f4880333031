/*
 * Names the two phone error kinds: network error and timeout.
 */
package com.bratabex.cphone.model

enum class PhoneError {
    NET_ERROR,
    TIMEOUT
}
