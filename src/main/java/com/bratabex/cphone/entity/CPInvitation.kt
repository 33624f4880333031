/*
 * A plain serializable holder for one invitation. Every field is a var: the nullable ones start as
 * null, repeat as false, and created and status as 0.
 */
package com.bratabex.cphone.entity

import java.io.Serializable

/**
 * Invitation of a new subscriber; status holds one of the INVIRE_STATE_* values, 3 meaning the
 * invited subscriber has registered. responseCode is not stored.
 */
class CPInvitation : Serializable {
    var id: Long? = null
    var firstName: String? = null
    var lastName: String? = null
    var code: String? = null
    var passwordKey: String? = null
    var number: String? = null
    var expireDate: Long? = null
    var email: String? = null
    var phone: String? = null
    var lang: String? = null
    var repeat: Boolean = false
    /**
     * created and status are non-null because the invitation table declares both NOT NULL.
     */
    var created: Long = 0
    var status: Int = 0
    var responseCode: Int? = null
}
