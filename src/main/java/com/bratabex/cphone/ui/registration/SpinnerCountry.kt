package com.bratabex.cphone.ui.registration

class SpinnerCountry(val code: String, val name: String) : Comparable<SpinnerCountry> {
    override fun compareTo(other: SpinnerCountry): Int {
        // Entries sharing a code order by name like any others; equal names fall back to the code.
        return if (code.isBlank() != other.code.isBlank())
            // Blank codes sort after every entry with a code.
            if (code.isBlank()) 1 else -1
        else {
            // Otherwise entries order by name, then by code.
            val byName = name.compareTo(other.name)
            if (byName != 0)
                byName
            else
                code.compareTo(other.code)
        }
    }

    override fun toString(): String {
        return name
    }
}
