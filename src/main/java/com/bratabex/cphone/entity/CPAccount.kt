/*
 * Holds one account's profile and sign-in fields as mutable nullable properties, derives a short
 * number and a display name from them, and compares accounts by value across every field.
 */
package com.bratabex.cphone.entity

class CPAccount {
    
    var id: Long? = null
    
    var name: String? = null
    
    var surname: String? = null
    
    var password: String? = null
    
    var phone: String? = null
    
    var email: String? = null
    
    var login: String? = null
    
    var synced: Boolean = false
    
    /**
     * Text of login before the first "@", or the whole login when it has none; null only when
     * login is null.
     */
    val shortNumber: String? get() {
        return login?.substringBefore("@")
    }
    
    /**
     * Missing parts become empty, so name "Ann" with a null surname gives "Ann " and two nulls
     * give a single space.
     */
    fun fullName() = "${name ?: ""} ${surname ?: ""}"
    
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(javaClass != other?.javaClass) return false
        other as CPAccount
        if(id != other.id) return false
        if(name != other.name) return false
        if(surname != other.surname) return false
        if(password != other.password) return false
        if(phone != other.phone) return false
        if(email != other.email) return false
        if(login != other.login) return false
        if(synced != other.synced) return false
        return true
    }
    
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (surname?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (login?.hashCode() ?: 0)
        result = 31 * result + synced.hashCode()
        return result
    }
}
