package com.bratabex.cphone.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation

/**
 * Version 51 must match the last migration, MIGRATION_50_51; raising it needs a new migration for
 * the step.
 */
@Database(version = 51,
    entities = [
        CPContact::class,
        CPChatMessage::class,
        CPChat::class,
        CPAccount::class,
        CPInvitation::class
    ]
)
abstract class CPhoneDataBase : RoomDatabase() {
    abstract fun getContactsDao(): ContactDao
    abstract fun getChatMessageDao(): CPChatMessageDao
    abstract fun getChatsDao(): CPChatDao
    abstract fun getAccountDao(): AccountDao
    abstract fun getInvitationsDao(): InvitationsDao
}
