package com.bratabex.cphone.ui.registration

import android.widget.Button
import com.bratabex.cphone.R

class PhoneCodeWatcher(private val outer: PhoneConfirmationOuter) : (String) -> Unit {
    override fun invoke(editable: String) {
        // Next is enabled only for exactly four characters; "123" or "12345" leave it disabled.
        outer.outer.outer.outer.requireView().findViewById<Button>(R.id.registration_next)?.isEnabled = editable.length==4
    }
}
