/*
 * When the view gains focus, places the caret after its last character; the view must be an
 * EditText, or the cast throws.
 */
package com.bratabex.cphone.ui.registration

import android.view.View
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.moveCursorToEnd(view: View, hasFocus: Boolean) {
    if(hasFocus)
    {
        val pass = view as EditText
        pass.setSelection(pass.text.length)
    }
}
