/*
 * A bounded history of ping times, shared by the whole process.
 */
package com.bratabex.cphone.ui

import java.util.LinkedList

/**
 * The last ping times (ms) of the chat connection, oldest first, as the network bar shows them;
 * the network bar's long press lists them.
 */
object SocketClient {
    private const val MAX_PINGS = 10

    val pings = LinkedList<Long>()

    fun addPing(timeout: Long) {
        // At ten entries the oldest is removed first, so the size never exceeds MAX_PINGS.
        if (pings.size >= MAX_PINGS) pings.removeFirst()
        pings.addLast(timeout)
    }
}
