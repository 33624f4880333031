/*
 * Keeps the country code field, the country spinner and the phone mask in step as the code is
 * typed. Empty text hands over to the fragment's refreshCountryCode, and any other text is
 * rewritten to begin with a single "+". Once the text is longer than one character and has grown,
 * it is matched exactly against the countryVals codes to pick the spinner entry, focus may move to
 * the phone field, and the fragment applies the mask for that code.
 */
package com.bratabex.cphone.ui.registration

import android.widget.EditText
import android.widget.Spinner
import com.bratabex.cphone.R
import org.jetbrains.anko.sdk23.coroutines.__TextWatcher

internal class CountrySpinnerWatcher(
    private val fragment: RegistrationFragment,
    private val countryVals: Array<SpinnerCountry>
) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) {
        watcher.onTextChanged { charSequence, start, before, count ->
            var sequence = charSequence
            if (sequence?.length ?: 0 == 0) {
                fragment.refreshCountryCode()
                return@onTextChanged
            }
            if (!(sequence?.startsWith("+") ?: false)) {
                // All "+" signs are stripped before one is prefixed, so "7+9" becomes "+79";
                // setText fires this watcher again with the corrected text.
                val s = "+" + (sequence?.toString()?.replace("+", "") ?: "")
                fragment.requireView().findViewById<EditText>(R.id.enter_country_code)
                    ?.setText(s)
                fragment.requireView().findViewById<EditText>(R.id.enter_country_code)
                    ?.setSelection(s.length)
                sequence = s
            }
            if (sequence?.length ?: 0 > 1) {
                if (before < count) {
                    val code = sequence?.toString() ?: ""
                    val idx = countryVals.indexOfFirst { it.code == code }
                    if (fragment.requireView().findViewById<Spinner>(R.id.enter_country)
                            ?.selectedItemPosition != idx
                    ) {
                        fragment.requireView().findViewById<Spinner>(R.id.enter_country)
                            ?.setSelection(if (idx >= 0) idx else countryVals.size - 1)
                        fragment.requireView().findViewById<Spinner>(R.id.enter_country)
                            ?.invalidate()
                    }
                    if (idx >= 0)
                        fragment.requireView().findViewById<EditText>(R.id.enter_phone)
                            ?.requestFocus()
                    else if ((sequence?.length ?: 0) >= 5) {
                        fragment.requireView().findViewById<EditText>(R.id.enter_phone)
                            ?.requestFocus()
                    }
                    fragment.applyMaskByCode(sequence?.toString() ?: "")
                }
            } else {
                fragment.requireView().findViewById<Spinner>(R.id.enter_country)
                    ?.setSelection(countryVals.size - 1)
            }
        }
    }

}
