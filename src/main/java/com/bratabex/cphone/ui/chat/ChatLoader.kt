/*
 * Loads a private chat off the UI thread on a forced load through the fragment's chat model,
 * delivering it on the UI thread only once it has a chat id, else null.
 */
package com.bratabex.cphone.ui.chat

import androidx.loader.content.Loader

import com.bratabex.cphone.entity.CPChat

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ChatLoader(val fr: ChatFragment, private val localChat: CPChat?) : Loader<CPChat>(fr.context!!) {

    override fun onForceLoad() {
        if (localChat != null) {
            doAsync {


                val to = localChat.owner

                // Group chats and owner-less chats deliver null immediately without fetching.
                if (localChat.isGroupChat || to == null) {
                    uiThread {
                        deliverResult(null)
                    }
                    return@doAsync
                }

                fr.chatModel.fetchPrivateChat(localChat, to, 60L)


                // Creates the chat on the transport only when the fetch left no id, the model is
                // active and the loader is neither abandoned nor reset.
                if (localChat.chatId == null &&
                        fr.chatModel.isActive() &&
                        !isAbandoned &&
                        !isReset) {

                    fr.chatModel.createChatOnTransport(localChat)
                }

                if (localChat.chatId != null) {

                    fr.chatModel.saveChat(localChat)
                    fr.chatModel.sendDelayedMessages(localChat)
                }

                uiThread {
                    if (localChat.chatId != null) {
                        deliverResult(localChat)
                    } else {
                        deliverResult(null)
                    }
                }
            }
        }
    }
}
