/*
 * On click, shows an alert whose message is the pair's second value, with an OK button that
 * dismisses it; that value must be a CharSequence, since it is cast to one.
 */
package com.bratabex.cphone.ui.registration

import android.view.View
import org.jetbrains.anko.alert

internal class PairMessageClickListener(
    private val pair: Pair<*, *>,
    private val fragment: RegistrationFragment,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.requireActivity().alert {
            message = pair.second as CharSequence
            positiveButton(android.R.string.ok, DismissDialogHandler)
        }.show()
    }
}
