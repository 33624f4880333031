/*
 * Holds a contact's names, chat number, phone, email and public key. It starts either empty or
 * filled from a UserDto, in which case it is marked as not a user contact and userName becomes
 * number. fullName, fio and toString build display text, and for display and sorting number is cut
 * at its first "@".
 */
package com.bratabex.cphone.entity

import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.Serializable
import java.util.Locale

class CPContact : Serializable {
    var id: Long? = null
    var name: String? = null
    var surname: String? = null
    var number: String? = null
    var phone: String? = null
    var email: String? = null
    var description: String? = null
    var isUserContact: Boolean = true

    var publicKey: String? = null

    constructor()

    constructor(it: UserDto) {
        this.name = it.firstName
        this.surname = it.lastName
        this.number = it.userName
        this.phone = it.phone
        this.email = it.email
        this.publicKey = it.publicKey
        this.isUserContact = false
    }

    fun fullName(): String {
        return "${this.name ?: ""} ${this.surname ?: ""}"
    }

    /**
     * Builds at most two initials: the first letter of name, plus the first letter of name's
     * second space-separated word only when surname is blank. For example, "ivan petrov" gives
     * "IP"; surname itself never adds a letter.
     */
    fun fio(): String {
        val fio = StringBuilder()
        fio.append(name?.let { if (it.isNotBlank()) it.substring(0, 1) else "" } ?: "")
        if (surname.isNullOrBlank() && name?.trim()?.contains(" ") == true) {
            fio.append(
                name?.trim()?.split(" ")?.get(1)
                    ?.let { if (it.isNotBlank()) it.substring(0, 1) else "" }
            )
        }
        return fio.toString().uppercase(Locale.getDefault())
    }

    fun sortNumber() = number?.substringBefore("@")

    /**
     * Shows "name surname - number" when either name part is non-blank, and otherwise only the
     * number before "@". For example, number "100@x" with no names gives "100".
     */
    override fun toString(): String {
        val tel = number?.substringBefore("@") ?: ""
        return if (fullName().trim().isNotBlank()) "${fullName()} - $tel" else "${
            number?.substringBefore("@") ?: ""
        }"
    }

    /**
     * Equality and hashCode cover id, name, surname, number, phone, email and description;
     * publicKey and isUserContact are left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CPContact

        if (id != other.id) return false
        if (name != other.name) return false
        if (surname != other.surname) return false
        if (number != other.number) return false
        if (phone != other.phone) return false
        if (email != other.email) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (surname?.hashCode() ?: 0)
        result = 31 * result + (number?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }
}
