/*
 * Runs onWaitEnded once after a one-minute delay; calling start again cancels and restarts the
 * countdown, while stop cancels it without firing.
 */
package com.bratabex.cphone.ui.conversation

import com.bratabex.cphone.utils.delay
import com.bratabex.cphone.utils.launch

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

class Waiter(private val onWaitEnded: ()->Unit) {

    private var job: Job? = null

    fun start() {
        stop()
        job = launch {
            delay(1, TimeUnit.MINUTES)
            onWaitEnded()
            stop()
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
