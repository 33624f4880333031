package com.bratabex.cphone.data

/**
 * Сообщение из истории чата
 */
class ChatMessageDto(
    var sender: String,
    var messageId: String,
    var text: String,
    var sendDate: Long,
    var type: String
)
