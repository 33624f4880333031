/*
 * Holds the last size values and returns their mean after each add. push puts new values at the
 * head, and pollLast first trims the oldest values down to size-1 entries.
 */
package com.bratabex.cphone.utils

import java.util.ArrayDeque

class AverageBuffer(private val size: Int) {
    private val array = ArrayDeque<Long>(size)

    fun add(value: Long): Long {
        while (array.size >= size) {
            array.pollLast()
        }
        array.push(value)
        return average
    }

    val average: Long
        get() {
            var result = 0L
            for (it in array.iterator()) {
                result += it
            }
            // Long division truncates: values 1 and 2 average to 1.
            return result / array.size
        }

    fun clear() {
        array.clear()
    }
}
