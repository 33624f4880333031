/*
 * Receives one incoming call frame, header included, with its number.
 */
package com.bratabex.cphone.model

interface OnFrame {
    fun onFrame(number: String, frame: ByteArray?)
}
