/*
 * Handles a broadcast by logging it and passing the model's active account back to updateAccount.
 */
package com.bratabex.cphone.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bratabex.cphone.model.PhoneModel
import dagger.android.DaggerBroadcastReceiver
import javax.inject.Inject

class BootUpReceiver : DaggerBroadcastReceiver() {
    @Inject
    lateinit var model: PhoneModel
    val TAG: String = BootUpReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "Start service on boot")
        // The Dagger base class injects model in this call, so reading the lateinit model before
        // it would fail.
        super.onReceive(context, intent)
        model.updateAccount(model.activeAccount)
    }
}
