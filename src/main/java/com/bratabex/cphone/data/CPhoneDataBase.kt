/*
 * Declares the Room database of five entity tables and exposes one DAO per table as an abstract
 * property that Room implements.
 */
package com.bratabex.cphone.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation

/**
 * Version 64 must match the last migration, MIGRATION_63_64; raising it needs a new migration for
 * the step.
 */
@Database(version = 64,
    entities = [
        CPContact::class,
        CPChatMessage::class,
        CPChat::class,
        CPAccount::class,
        CPInvitation::class
    ]
)
abstract class CPhoneDataBase : RoomDatabase() {
    /**
     * The default methods of CPChatDao and CPChatMessageDao reach each other's queries through db
     * rather than through these properties directly.
     */
    abstract val contactsDao: ContactDao
    abstract val chatMessageDao: CPChatMessageDao
    abstract val chatsDao: CPChatDao
    abstract val accountDao: AccountDao
    abstract val invitationsDao: InvitationsDao
}
