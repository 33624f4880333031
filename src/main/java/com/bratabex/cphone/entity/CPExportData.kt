package com.bratabex.cphone.entity

/**
 * The constructor parameters are not properties, so the passed values are not kept on the
 * instance.
 */
class CPExportData(
    accountData: CPAccount,
    privateKey: String,
    contacts: List<CPContact>,
    chats: List<CPChat>,
    messages: List<CPChatMessage>
)
