/*
 * Holds one call-log entry: the owner and number, when the call happened, its direction and
 * outcome, counts, and links to a chat by string and by internal id. updateTime sets time to the
 * current clock.
 */
package com.bratabex.cphone.entity

class CPLastCall {
    var id: Long? = null
    var owner: String? = null
    var number: String? = null
    var time: Long = System.currentTimeMillis()
    var count: Int = 0
    var isOutgoing: Boolean = true
    var callOk: Boolean = false
    var duration: Long? = null
    var callType: Int? = null
    var missCount: Int? = null
    var isChecked: Boolean = false
    var chatId: String? = null
    var chatIdInternal: Long? = null

    fun updateTime() {
        this.time = System.currentTimeMillis()
    }

    /**
     * Every field takes part in equality, time included. Two entries for the same call therefore
     * stop being equal once either is restamped by updateTime.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CPLastCall

        if (id != other.id) return false
        if (owner != other.owner) return false
        if (number != other.number) return false
        if (time != other.time) return false
        if (count != other.count) return false
        if (isOutgoing != other.isOutgoing) return false
        if (callOk != other.callOk) return false
        if (duration != other.duration) return false
        if (callType != other.callType) return false
        if (missCount != other.missCount) return false
        if(isChecked != other.isChecked) return false
        if(chatId !=other.chatId) return false
        if (chatIdInternal != other.chatIdInternal) return false

        return true
    }

    /**
     * Mirrors equals field by field using the usual multiplier of 31, and each null nullable field
     * adds 0. The hash changes whenever any field changes, time included.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + (number?.hashCode() ?: 0)
        result = 31 * result + time.hashCode()
        result = 31 * result + count
        result = 31 * result + isOutgoing.hashCode()
        result = 31 * result + callOk.hashCode()
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (callType ?: 0)
        result = 31 * result + (missCount ?: 0)
        result = 31 * result + isChecked.hashCode()
        result = 31 * result + (chatId?.hashCode() ?: 0)
        result = 31 * result + (chatIdInternal?.hashCode() ?: 0)
        return result
    }


}
