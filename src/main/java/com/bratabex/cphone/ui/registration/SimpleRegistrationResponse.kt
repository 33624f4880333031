/*
 * Holds the user id and key pair strings returned by registration.
 */
package com.bratabex.cphone.ui.registration

data class SimpleRegistrationResponse(var fullUserId: String? = null, var privateKey: String? = null, var publicKey: String? = null)
