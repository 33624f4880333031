/*
 * Guards the country code while another field is edited: blank text moves focus to the country
 * code field. Any other text entered while that field holds fewer than two characters shows a long
 * toast and passes the field to the fragment's onError with 0.
 */
package com.bratabex.cphone.ui.registration

import android.widget.EditText
import android.widget.Toast
import com.bratabex.cphone.R
import org.jetbrains.anko.sdk23.coroutines.__TextWatcher

internal class CountryCodeWatcher(private val fragment: RegistrationFragment) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) {
        watcher.onTextChanged { charSequence, start, before, length ->
            if (  length != before) {
                if (before < 2) {
                    if (charSequence == null || charSequence.isBlank()) {
                        fragment.requireView().findViewById<EditText>(R.id.enter_country_code)
                            ?.requestFocus()
                    } else {
                        var len =
                            fragment.requireView().findViewById<EditText>(R.id.enter_country_code)
                                ?.text?.toString()?.length
                        if (len ==null || len < 2) {


                            val toast = fragment.requireActivity().let {
                                Toast.makeText(
                                    it,
                                    R.string.registration_country_code,
                                    Toast.LENGTH_LONG
                                )
                            }
                            toast.show()
                            fragment.onError(fragment.requireView().findViewById(R.id.enter_country_code), 0)
                        }

                    }
                }
            }
        }
    }

}
