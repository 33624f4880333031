/*
 * Models one chat: a private chat points at a single toNumber, while a group chat leaves toNumber
 * null and keeps its members as a JSON array string in membersJList. Member reads and edits go
 * through a lazily parsed list cache that setMembersList keeps in step with that string. Display
 * names, membership checks and text renderings are derived from these fields, and message lookups
 * go to an IChatModel passed in by the caller.
 */
package com.bratabex.cphone.entity

import android.util.Log
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.PhoneModel
import org.json.JSONArray

/**
 * Represents CPhone Chat record
 */
class CPChat {

    var id: Long? = null
    
    var chatId: String? = null
    
    var owner: String? = null
    
    var toNumber: String? = null
    
    var preferredChatName: String? = null
    
    var chatName: String? = null
    
    var originator: String? = null
    
    var lastMessage: Long? = null
    
    var lastUnsentMessage: String? = null
    
    var lastPosition: Int? = null
    
    var lastUnreadMessage: Long? = null
    
    var lastMessageTime: Long? = null
    
    var chatRemoved: Boolean = false
    
    var showEmpty: Boolean = false
    
    var autoDeleteMessageDelay: Long? = null
    
    var disableNotificationsUntil: Long? = null
    
    var membersJList: String? = null

    /**
     * Parsed copy of membersJList, filled on first read and replaced on every write through
     * setMembersList.
     */
    private var membersList: List<String>? = null
    
    /**
     * Returns the cached list if set, otherwise parses membersJList element by element, and
     * malformed JSON makes JSONArray throw. With no JSON string it returns a new empty list and
     * leaves the cache unset.
     */
    private fun getMembersList(): List<String> {
        membersList?.let {
            return it
        }
        val lMemberList = mutableListOf<String>()
        membersJList?.let {
            val jArray = JSONArray(it)
            for(i in 0 until jArray.length()) {
                lMemberList.add(jArray.getString(i))
            }
            membersList = lMemberList
            return lMemberList
        }
        return lMemberList
    }
    
    /**
     * Writes cache and JSON together: a null value clears both, and a list of "a" and "b" is
     * stored as the string ["a","b"].
     */
    private fun setMembersList(value: List<String>?) {
        membersList = value
        membersJList = null
        value?.let {
            val jArray = JSONArray()
            for(i in value.indices) {
                jArray.put(value[i])
            }
            membersJList = jArray.toString()
        }
    }
    
    val toChatNumber: String? get() {
        return toNumber?.substringBefore("@")
    }
    
    /**
     * Copies identity, naming, last-message and member fields into a new chat; id, unread, unsent
     * text, position, auto-delete and notification fields keep their defaults.
     */
    fun copyChat(): CPChat {
        val res = CPChat()
        res.chatId = this.chatId
        res.chatRemoved = this.chatRemoved
        res.chatName = this.chatName
        res.preferredChatName = this.preferredChatName
        res.lastMessage = this.lastMessage
        res.lastMessageTime = this.lastMessageTime
        res.toNumber = this.toNumber
        res.originator = this.originator
        res.owner = this.owner
        res.membersJList = this.membersJList
        return res
    }

    fun evaluateChatName(): String {
        val evaluated = if(!preferredChatName.isNullOrBlank()) {
            preferredChatName
        } else {
            chatName
        }
        // For chatName "101@xxx, 102@xxx" and owner "101@xxx" this gives ", 102@xxx", then ",
        // 102", then " 102", then "102". When both names are null, the originator without its
        // "@xxx" suffix is used, else an empty string.
        return evaluated?.
            replace(owner ?: "@xxx", "")?.
            replace("@xxx", "")?.
            trim()?.
            removePrefix(",")?.
            removeSuffix(",")?.
            trim() ?:
            originator?.removeSuffix("@xxx") ?: ""
    }

    /**
     * Only the members stored in membersJList, without the toNumber and owner additions that
     * allMembers makes.
     */
    val actualMembers: List<String> get() {
        return getMembersList()
    }

    /**
     * Stored members, or toNumber alone when no JSON string exists, with owner appended if absent;
     * toNumber "102@xxx" and owner "101@xxx" give ["102@xxx", "101@xxx"].
     */
    val allMembers: List<String> get() {
        val collection = mutableListOf<String>()
        if(membersJList != null) {
            collection.addAll(getMembersList())
        }
        else if(toNumber != null) {
            collection.add(toNumber!!)
        }
        if(owner != null && !collection.contains(owner)) {
            collection.add(owner!!)
        }
        return collection
    }

    /**
     * Appends only members not already present, keeping the existing order, so a name repeated in
     * the arguments is added once; the result is persisted through setMembersList.
     */
    fun addMembers(vararg members: String) {
        val newMembers = mutableListOf<String>()
        newMembers.addAll(getMembersList())
        members.forEach { member ->
            if(!newMembers.contains(member)) {
                newMembers.add(member)
            }
        }
        setMembersList(newMembers)
    }

    fun addMembers(members: List<String>) {
        addMembers(*members.toTypedArray())
    }

    /**
     * Keeps every stored member not named in the arguments, then persists the shorter list; names
     * that are not stored are ignored.
     */
    fun removeMembers(vararg members: String) {
        val newMembers = mutableListOf<String>()
        getMembersList().forEach { member ->
            if(member !in members) {
                newMembers.add(member)
            }
        }
        setMembersList(newMembers)
    }

    fun removeMembers(members: List<String>) {
        removeMembers(*members.toTypedArray())
    }

    fun getLastMessage(chatModel: IChatModel): CPChatMessage? {
        val res = chatModel.getMessage(lastMessage)
        Log.i(CPChat::class.java.simpleName, "getLastMessage(): $res")
        return res
    }

    fun getLastRealMessage(chatModel: IChatModel): CPChatMessage? {
        val res = chatModel.getLastRealMessage(id)
        Log.i(CPChat::class.java.simpleName, "getLastRealMessage(): $res")
        return res
    }
    
    fun getMessageCount(chatModel: IChatModel): Int {
        return chatModel.getMessageCount(id)
    }

    fun isGroupChat(): Boolean {
        return toNumber == null
    }

    /**
     * JvmName gives the getter a distinct JVM name, since its default isGroupChat() would clash
     * with the function above.
     */
    val isGroupChat: Boolean @JvmName("groupChat") get() = isGroupChat()
    
    val isSystemChat: Boolean get() {
        return toNumber == "SYSTEM@xxx"
    }
    
    val isGroupCallChat: Boolean get() {
        return preferredChatName?.startsWith("call@") ?: false
    }
    
    /**
     * True for a group chat whose stored members are exactly two, not both equal to owner, and
     * both contained in chatName.
     */
    fun isInvalidPrivateCPChatCheck(owner: String): Boolean {
        return isGroupChat() && isPrivateCPChatCheck(owner)
    }
    
    private fun isPrivateCPChatCheck(owner: String): Boolean {
        val allMembers = actualMembers
        if(allMembers.isNotEmpty() &&
           allMembers.filter { it != owner }.isNotEmpty() &&
           allMembers.size == 2 &&
           chatName?.contains(allMembers[0]) == true &&
           chatName?.contains(allMembers[1]) == true) {
            return true
        }
        return false
    }

    override fun toString(): String {
        return toString(true)
    }
    
    /**
     * Renders allMembers as comma-separated text such as "102@xxx, 101@xxx", optionally dropping
     * the owner's first occurrence; every bracket character is stripped, including any inside
     * member strings.
     */
    fun toString(withSelf: Boolean): String {
        val allMembers = this.allMembers.toMutableList()
        if(!withSelf) {
            owner?.let {
                allMembers.remove(it)
            }
        }
        return allMembers.toString().
            replace("[", "").
            replace("]", "")
    }

    /**
     * Picks members the same way as toString, but maps each one to its contact name through the
     * model and joins them with ", ".
     */
    fun getContactNames(model: PhoneModel, withSelf: Boolean): String {
        val allMembers = this.allMembers.toMutableList()
        if(!withSelf) {
            owner?.let {
                allMembers.remove(it)
            }
        }
        return allMembers.map { member ->
            model.getContactName(member)
        }.
            joinToString(", ")
    }
    
    /**
     * Removed chats refuse writes; private chats accept any user, while group chats need user
     * among the stored members, so a null user fails there.
     */
    fun canWriteToChat(user: String?): Boolean {
        return !chatRemoved && (!isGroupChat() || actualMembers.contains(user))
    }
    
    /**
     * Muted while disableNotificationsUntil is now or later: a value 5000 ms ahead leaves 5000,
     * which is not negative, so true; null counts as 0 and gives a negative difference.
     */
    fun isShouldNotNotify(): Boolean {
        return ((disableNotificationsUntil ?: 0L) - System.currentTimeMillis()) >= 0
    }

    fun toLog(): String {
        return "CPChat(" +
               "id=$id, " +
               "chatId=$chatId, " +
               "owner=$owner, " +
               "toNumber=$toNumber, " +
               "preferredChatName=$preferredChatName, " +
               "chatName=$chatName, " +
               "originator=$originator, " +
               "lastMessage=$lastMessage, " +
               "lastMessageTime=$lastMessageTime, " +
               "chatRemoved=$chatRemoved" +
               ", membersJList=$membersJList" +
               ")"
    }

    /**
     * Equality covers id, names, numbers, last-message fields, the removal flag, the auto-delete
     * delay and membersJList, and hashCode folds in the same set; unsent text, position, unread,
     * showEmpty and notification fields take no part.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(javaClass != other?.javaClass) return false
        other as CPChat
        if(id != other.id) return false
        if(chatId != other.chatId) return false
        if(owner != other.owner) return false
        if(toNumber != other.toNumber) return false
        if(preferredChatName != other.preferredChatName) return false
        if(chatName != other.chatName) return false
        if(originator != other.originator) return false
        if(lastMessage != other.lastMessage) return false
        if(lastMessageTime != other.lastMessageTime) return false
        if(chatRemoved != other.chatRemoved) return false
        if(autoDeleteMessageDelay != other.autoDeleteMessageDelay) return false
        if(membersJList != other.membersJList) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (chatId?.hashCode() ?: 0)
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + (toNumber?.hashCode() ?: 0)
        result = 31 * result + (preferredChatName?.hashCode() ?: 0)
        result = 31 * result + (chatName?.hashCode() ?: 0)
        result = 31 * result + (originator?.hashCode() ?: 0)
        result = 31 * result + (lastMessage?.hashCode() ?: 0)
        result = 31 * result + (lastMessageTime?.hashCode() ?: 0)
        result = 31 * result + chatRemoved.hashCode()
        result = 31 * result + (autoDeleteMessageDelay?.hashCode() ?: 0)
        result = 31 * result + (membersJList?.hashCode() ?: 0)
        return result
    }
    
}
