/*
 * Reconciles one account's local chats with the server's chat list. The syncChatList extension
 * runs these steps in order: fetch the server list, create or merge local chats per server id and
 * resolve same-id duplicates, drop nameless or memberless group chats and invalid or duplicate
 * private chats, mark local chats the server lacks, and ask the server about the numbers of broken
 * private chats. Each cleanup pass fetches the chats again because earlier passes create and
 * delete rows. After a full run the account is saved as synced and success is posted to the UI
 * thread, while ChatModel's alreadySyncing flag is cleared on every exit.
 */
package com.bratabex.cphone.model

import android.util.Log
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.utils.preferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.warn
import ru.teltanex.cphone.app.ChatDTO

/**
 * Holds the model that every step goes through, the account flagged as synced at the end, and the
 * callbacks; this instance is also handed to the no-response and error callback objects.
 */
internal class SyncChatListCoroutine(val model: ChatModel, val account: CPAccount,
                                    val success: () -> Unit, val errorCallback: (Throwable) -> Unit) {

    /**
     * Declared on CoroutineScope so that the scope can be passed on as this@syncChatList. The
     * catch takes Throwable, so a cancellation thrown while suspended, as in delay, also ends in
     * the error path.
     */
    suspend fun CoroutineScope.syncChatList() {
        try {
            delay(1000)

            // Синхронизируем, только если известен номер аккаунта
            val accountNumber = model.accountNumber
            if (accountNumber != null) {

                // Получаем список чатов на сервере
                val res = model.getChatsInfo(30)
                val chatDTOList: List<ChatDTO>? = res?.first

                // Сервер не вернул список чатов
                if (res == null || chatDTOList == null) {
                    // Both the no-response callback and the flag reset are posted to the UI
                    // thread, and the finally block also clears the flag on this thread.
                    model.context.runOnUiThread(SyncChatListNoResponseCallback(this@SyncChatListCoroutine, this@syncChatList))
                    model.context.runOnUiThread {
                        model.alreadySyncing = false
                    }
                    return
                }

                // Приступаем к процессу синхронизации
                val startSync = System.nanoTime()

                // Сравнить списки чатов, скорректировать при необходимости список со стороны устройства
                val TAGSYNC = AnkoLogger("SYNC")

                // This snapshot is read before any create or merge, and the marking pass near the
                // end walks this same list, so chats created in this run are not marked.
                val inBaseChatEntityList = model.getChatsByOwner(accountNumber)

                for (chatDTO in chatDTOList) {
                    val inBaseSameChatsList =
                            inBaseChatEntityList.filter { it.chatId == chatDTO.id }
                    // The count of local chats with this server id picks the action: with none, a
                    // chat is created from the DTO; with one, it is merged; with more, the
                    // duplicates are resolved.
                    if (inBaseSameChatsList.count() == 0) {
                        model.createChatByDTO(chatDTO, accountNumber)
                    } else if (inBaseSameChatsList.count() == 1) {
                        model.mergeChat(chatDTO, inBaseSameChatsList[0], accountNumber)
                    } else {
                        // The map is made anew for each DTO and keyed only by its id, so it holds
                        // one entry: a pre-merge copy of the first duplicate, paired with that
                        // entity itself.
                        val forRemoveMap = mutableMapOf<String?, Pair<CPChat, CPChat>>()
                        for (inBaseChatEntity in inBaseSameChatsList) {
                            if (!forRemoveMap.containsKey(chatDTO.id)) {
                                forRemoveMap[chatDTO.id] = Pair(inBaseChatEntity.copyChat(), inBaseChatEntity)
                                model.mergeChat(chatDTO, inBaseChatEntity, accountNumber)
                            } else {
                                val newM = inBaseChatEntity.copyChat()
                                model.mergeChat(chatDTO, inBaseChatEntity, accountNumber)
                                val items = forRemoveMap[chatDTO.id]
                                if (items != null) {
                                    // If merging changed the first duplicate's name or number and
                                    // this duplicate already had the value the first now holds,
                                    // the first duplicate is deleted.
                                    if (((items.first.chatName != items.second.chatName) && (newM.chatName == items.second.chatName)) ||
                                            ((items.first.toNumber != items.second.toNumber) && (newM.toNumber == items.second.toNumber))) {
                                        // удаляем тот что был
                                        model.deleteChat(items.second)
                                    } else if ((newM.toNumber == inBaseChatEntity.toNumber) &&
                                            (newM.chatName == inBaseChatEntity.chatName)) {
                                        // Merging left this duplicate's name and number unchanged,
                                        // so the later lastMessageTime wins, with null counting as
                                        // 0, and a tie deletes this duplicate. For example, 500
                                        // here against 300 on the first deletes the first.
                                        if ((inBaseChatEntity.lastMessageTime
                                                        ?: 0) > (items.second.lastMessageTime ?: 0)) {
                                            // у нового сообщения позже, удаляем старый
                                            model.deleteChat(items.second)
                                        } else {
                                            model.deleteChat(inBaseChatEntity)
                                        }
                                    } else {
                                        // Merging changed this duplicate's name or number, so it
                                        // is deleted and the first is kept.
                                        model.deleteChat(inBaseChatEntity)
                                    }
                                }
                            }
                        }
                    }
                }
                val afterRestChats = System.nanoTime()
                // Nanosecond differences divided by 1000000 give whole milliseconds, so 2500000000
                // ns logs 2500 msec.
                TAGSYNC.info("Chats List create/merge time: ${(afterRestChats - startSync)/1000000} msec")

                // Лишние чаты-группы без названия, без участников или только с самим владельцем удаляем
                afterRestChats
                        .let { model.getChatsByOwner(accountNumber) }
                        .filter { chat ->
                            chat.isGroupChat && chat.evaluateChatName().trim().let { chatName ->
                                chat.actualMembers.let {
                                    // The let calls ignore their timestamp receiver and only fetch
                                    // the chats again. A group chat is removed when its trimmed
                                    // evaluated name is blank, when actualMembers is null or
                                    // empty, or when the only member is the owner's own number.
                                    when {
                                        chatName.isBlank() -> true
                                        it == null -> true
                                        it.isEmpty() -> true
                                        it.size == 1 && it.contains(accountNumber) -> true
                                        else -> false
                                    }
                                }
                            }
                        }
                        .forEach {
                            model.removeChat(it, accountNumber)
                        }

                // Лишние невалидные личные чаты удаляем
                afterRestChats
                        .let { model.getChatsByOwner(accountNumber) }
                        .filter { it.isInvalidPrivateCPChatCheck(accountNumber) }
                        .forEach {
                            model.removeChat(it, accountNumber)
                        }

                // Проверяем дублирование чатов для каждого номера в ЛС
                val afterGroupChatProcess = System.nanoTime()
                TAGSYNC.info("Chats List remove unused time: ${(afterGroupChatProcess - afterRestChats)/1000000} msec")
                afterGroupChatProcess
                        .let { model.getChatsByOwner(accountNumber) }
                        .filter { !it.isGroupChat }
                        .let {
                            val m = mutableMapOf<String?, CPChat>()
                            it.forEach {
                                val r = m[it.toNumber]
                                if (r != null) {
                                    // The map holds one chat per toNumber. The later
                                    // lastMessageTime wins, with null counting as 0, and on a tie
                                    // the chat seen first stays. For example, a kept time of 100
                                    // against a current 200 removes the kept chat and stores the
                                    // current one.
                                    if ((r.lastMessageTime ?: 0) < (it.lastMessageTime ?: 0)) {
                                        model.removeChat(r, accountNumber)
                                        m[it.toNumber!!] = it
                                    } else {
                                        model.removeChat(it, accountNumber)
                                    }
                                } else {
                                    // A private chat is expected to carry a number here: a null
                                    // toNumber throws at !! and the run ends in the catch block.
                                    m[it.toNumber!!] = it
                                }
                            }
                            // Для оставшихся личных чатов меняем тип чата, если на сервере не выставлен custom-флаг
                            m.forEach { it ->
                                it.value.let {
                                    chatDTOList.find { chatDTO -> chatDTO.id == it.chatId }
                                }?.let {
                                    if (!it.isCustomFlag) {
                                        // Survivors that have a server DTO get their type change
                                        // sent through the transport by DTO id; the local row is
                                        // not touched here.
                                        model.transport.changeChatType(it.id, true)
                                    }
                                }
                            }
                        }
                val afterReChatsMerge = System.nanoTime()
                TAGSYNC.info("Chats List remove duplicates time: ${(afterReChatsMerge - afterGroupChatProcess)/1000000} msec")

                // Помечаем удалёнными локальные чаты, которых нет на сервере.
                // Пустые личные чаты сразу удаляем, остальные личные проверяем дальше
                val needCheckRemovedChatEntityList = mutableListOf<CPChat>()
                // Walks the pre-merge snapshot: chatRemoved is set when the server list lacks the
                // chat's id, and the chat is saved either way.
                for (chatEntity in inBaseChatEntityList) {
                    val chatDTO = chatDTOList.find { it.id == chatEntity.chatId }
                    chatEntity.chatRemoved = chatDTO == null
                    model.saveChat(chatEntity)
                    // Only private, non-system chats missing on the server go further; those
                    // without a last message are deleted at once and the rest are checked below.
                    if (chatEntity.chatRemoved && !chatEntity.isGroupChat && !chatEntity.isSystemChat) {
                        if (chatEntity.lastMessage == null) {
                            TAGSYNC.warn("Remove broken empty local private chat: ${chatEntity.toLog()}")
                            model.deleteChat(chatEntity)
                            continue
                        }
                        needCheckRemovedChatEntityList += (chatEntity)
                    }
                }

                // Если для номера есть другой, не удалённый чат, то сломанный чат удаляем.
                // Если других чатов нет, запрашиваем данные по номеру на сервере
                val needNewChatsList: ArrayList<CPChat> = ArrayList()
                val needRequestNumber: ArrayList<String> = ArrayList()
                for (chatEntity in needCheckRemovedChatEntityList) {
                    TAGSYNC.warn("Found missing local private chat: ${chatEntity.toLog()}")
                    val toNumber = chatEntity.toNumber
                    val findChats = model.getChatsByNumber(toNumber)
                            .filter { it.id != chatEntity.id }
                    // With no other chat, this one is queued for restoring and its number is
                    // requested only once, even if several chats share it. Otherwise only the
                    // first match counts: if it is live the broken chat is deleted, and if it is
                    // removed too, both stay and are only logged.
                    if (findChats.isEmpty()) {
                        needNewChatsList += (chatEntity)
                        toNumber?.let { if (!needRequestNumber.contains(it)) needRequestNumber += (it) }
                    } else if (!findChats[0].chatRemoved) {
                        TAGSYNC.warn("Replace the broken local private chat:\n" + chatEntity.toLog() + "\nwith existing:\n" + findChats[0].toLog())
                        model.deleteChat(chatEntity)
                    } else {
                        TAGSYNC.warn("TWO similar broken private chats:\n[1] " + chatEntity.toLog() + "\n[2] " + findChats[0].toLog())
                    }
                }
                if (needRequestNumber.size > 0) {
                    val list = needRequestNumber.toTypedArray()
                    // The callback creates again on the server the chats of needNewChatsList whose
                    // companion the server still knows; this code does not wait for it.
                    model.searchUsers(null, 10000, list, RestorePrivateChatsCallback(
                            Ref.ObjectRef<ArrayList<CPChat>>().apply { element = needNewChatsList },
                            Ref.ObjectRef<AnkoLogger>().apply { element = TAGSYNC }, this@SyncChatListCoroutine, this@syncChatList))
                }

                // Обновляем данные участников чатов
                model.updateMembersData(res.second)

                // При первой синхронизации показываем контакты для всех личных чатов
                val prefs = preferences(model.context)
                // The key defaults to true when absent, so contacts are shown only on the first
                // completed sync, and apply stores false asynchronously.
                if (prefs.getBoolean("firstSync", true)) {
                    model.showContactsForAllPrivateChats(accountNumber)
                    prefs.edit().putBoolean("firstSync", false)
                            .apply()
                }

                account.synced = true
                model.repository.setAccount(account)

                val finalizeProcess = System.nanoTime()
                TAGSYNC.info("*** Chats List sync total time: ${(finalizeProcess - startSync)/1000000} msec")
                model.context.runOnUiThread {
                    success()
                }

            }
        } catch (e: Throwable) {
            // The exception is logged and the error callback object is posted to the UI thread;
            // chats already created, merged, saved or deleted stay as they are.
            Log.e(TAG, e.message, e)
            model.context.runOnUiThread(SyncChatListInvokeErrorCallback(this@SyncChatListCoroutine, this@syncChatList))
        } finally {
            // Runs on this thread on every exit, including the early return and the case with no
            // account number.
            model.alreadySyncing = false
        }
    }
}
