package com.bratabex.cphone.model

import com.bratabex.cphone.utils.AverageBuffer

class NetInfo(var state: Int = 0) {
    /**
     * Keeps only the last three values, so the timeout follows recent pings rather than the whole
     * history.
     */
    private val lastPingArray: AverageBuffer = AverageBuffer(3)
    val n = 5
    /**
     * Milliseconds the last connection took to build its client, to start it (connect and log in)
     * and then to become active.
     */
    val connectionStatistics = LongArray(3)
    // Holds the average of the most recent ping values passed to the setter
    var pingTimeout: Long = 5000L
        set(value) {
            // The stored value is whatever the buffer returns after adding, not the value
            // assigned.
            field = lastPingArray.add(value)
        }

    /**
     * Empties the history first so the 5000 default does not get averaged with old pings.
     */
    fun clearBuffer() {
        lastPingArray.clear()
        pingTimeout = 5000L
    }
}
