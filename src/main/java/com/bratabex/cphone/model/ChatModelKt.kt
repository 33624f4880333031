/*
 * Shared chat-model constants; MAX_FILE_SIZE turns the 100 MB limit into 104857600 bytes.
 */
@file:JvmName("ChatModelKt")

package com.bratabex.cphone.model

const val MAX_SIZE = 100L // MB

const val MAX_FILE_SIZE = MAX_SIZE * 1024 * 1024 // MB -> bytes

const val SYSTEM_CHAT_NUMBER = "SYSTEM@xxx"

const val MAX_CHATS_VAILD_TIME = 1000L * 5 // 5 секунд

internal val TAG = ChatModel::class.java.simpleName

const val CALL_GROUP_PREFIX_NAME = "call@"
