/*
 * Mutable request body sent by the stage-1 registration POST. Every field defaults to null.
 */
package com.bratabex.cphone.ui.registration

data class RegistrationRequest(
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var invitationCode: String? = null,
        var newPassword: String? = null,
        var phone: String? = null,
        var verifyCode: String? = null
)
