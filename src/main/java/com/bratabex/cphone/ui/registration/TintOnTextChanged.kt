/*
 * Sets up an Anko text-watcher that, after each edit, resets the input's background tint to
 * control_blue, resolved through the input's own context.
 */
package com.bratabex.cphone.ui.registration

import android.content.res.ColorStateList
import android.widget.EditText
import com.bratabex.cphone.R
import com.bratabex.cphone.utils.getColorRes
import org.jetbrains.anko.sdk23.coroutines.__TextWatcher

class TintOnTextChanged(private val input: EditText) : (__TextWatcher) -> Unit {
    override fun invoke(it: __TextWatcher) {
        it.afterTextChanged {
            input.backgroundTintList = ColorStateList.valueOf(input.context.getColorRes(R.color.control_blue))
        }
    }
}
