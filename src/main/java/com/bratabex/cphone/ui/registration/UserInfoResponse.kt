/*
 * Holds user details from an info response; every field is nullable and defaults to null,
 * including the userExists flag.
 */
package com.bratabex.cphone.ui.registration

data class UserInfoResponse(
    var expireDate: String? = null,
    var fullUserId: String? = null,
    var inviter: String? = null,
    var lastName: String? = null,
    var firstName: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var userExists: Boolean? = null
)
