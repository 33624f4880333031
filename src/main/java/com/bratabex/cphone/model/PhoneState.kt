/*
 * Lists call states: idle, outgoing, incoming, answered or active, ended, and error outcomes.
 */
package com.bratabex.cphone.model

enum class PhoneState {
    IDLE,
    CALL_AUDIO,
    CALL_VIDEO,
    INCOMING_AUDIO,
    INCOMING_VIDEO,
    WAIT_ANSWER,
    ACCEPTED,
    BUSY,
    DROP_CALL,
    HANG_UP,
    NOT_AVAILABLE,
    ACTIVE,
    NET_ERROR,
    KEY_ERROR,
    CALL_ERROR,
    CHAT_NOT_FOUND;
}
