/*
 * Takes the current code text and enables the registration_next button only while that text is
 * exactly four characters long; the fragment must have a view.
 */
package com.bratabex.cphone.ui.registration

import android.widget.Button
import com.bratabex.cphone.R

class PhoneCodeWatcher(private val outer: PhoneConfirmClickListener) : (String) -> Unit {
    override fun invoke(editable: String) {
        outer.fragment.requireView().findViewById<Button>(R.id.registration_next)?.isEnabled = editable.length==4
    }
}
