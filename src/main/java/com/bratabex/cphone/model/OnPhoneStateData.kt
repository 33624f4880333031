/*
 * Pairs a PhoneState with an optional number for phone state listeners.
 */
package com.bratabex.cphone.model

data class OnPhoneStateData(val state: PhoneState, val number: String? = null)
