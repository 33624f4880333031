package com.bratabex.cphone.ui.registration

class SpinnerCountry(val code: String, val name: String) : Comparable<SpinnerCountry> {
    override fun compareTo(other: SpinnerCountry): Int {
        // Equal codes compare as 0, so entries sharing a code sort as equal even when names
        // differ.
        return if (code == other.code)
            0
        else {
            // Blank codes sort after every entry with a code; otherwise entries order by name.
            if (code.isBlank())
                1
            else if (other.code.isBlank())
                -1
            else
                name.compareTo(other.name)
        }
    }

    override fun toString(): String {
        return name
    }
}
