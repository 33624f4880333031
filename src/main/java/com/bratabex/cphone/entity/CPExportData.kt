package com.bratabex.cphone.entity

/**
 * What an account export writes to accountData.json.
 */
class CPExportData(
    val accountData: CPAccount,
    val privateKey: String,
    val contacts: List<CPContact>,
    val chats: List<CPChat>,
    val messages: List<CPChatMessage>
)
