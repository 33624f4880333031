/*
 * Mutable holder for one nanoTime and tNow pair, which setData overwrites.
 */
package com.bratabex.cphone.utils

class Container {
    private var nanoTime = 0L
    private var tNow = 0L

    fun setData(nanoTime: Long, tNow: Long) {
        this.nanoTime = nanoTime
        this.tNow = tNow

    }
}
