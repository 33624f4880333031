/*
 * Fixed ring of size preallocated Containers. add overwrites the next slot, wraps to 0 after the
 * last one, and returns the slot index that get accepts.
 */
package com.bratabex.cphone.utils

class LimitedList(private val size: Int) {
    private var tail = 0

    private val array = Array(size) { Container() }

    fun add(nanoTime: Long, tNow: Long): Long {
        if (size <= tail) {
            tail = 0
        }
        array[tail].setData(nanoTime, tNow)
        // With size 3, successive adds return 0, 1, 2, 0.
        return tail++.toLong()
    }

    operator fun get(timestamp: Long): Container {
        return array[timestamp.toInt()]
    }

}
