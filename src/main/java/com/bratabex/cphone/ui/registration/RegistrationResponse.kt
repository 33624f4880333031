/*
 * Registration reply holding the encrypted private key, the user id and four false-by-default
 * failure flags.
 */
package com.bratabex.cphone.ui.registration

data class RegistrationResponse(
    var encryptedPrivateKey: String? = null,
    var fullUserId: String? = null,
    var nonUniqueEmail: Boolean = false,
    var nonUniquePhone: Boolean = false,
    var invitationNotFound: Boolean = false,
    var invitationExpired: Boolean = false
)
