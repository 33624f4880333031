package com.bratabex.cphone.data

/**
 * История сообщений чата
 */
class ChatHistoryDto(var source: String? = null, var messages: List<ChatMessageDto>? = null)
