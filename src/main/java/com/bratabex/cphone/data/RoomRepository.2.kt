package com.bratabex.cphone.data

/**
 * Database file name passed to Room; changing it starts a new empty database instead of opening
 * the existing one.
 */
@JvmField val DB_NAME = "cphone_dbnull"

/**
 * Attachment states are stored as plain ints, so changing a value changes the meaning of rows
 * already saved.
 */
const val ATTACH_STATE_UNKNOWN: Int = 0
const val ATTACH_STATE_DELETED: Int = 1
const val ATTACH_STATE_DOWNLOADING: Int = 2
const val ATTACH_STATE_EXIST: Int = 3

const val INVIRE_STATE_UNKNOWN: Int = 0
const val INVIRE_STATE_SEND: Int = 1
const val INVIRE_STATE_EXPIRED: Int = 2
const val INVIRE_STATE_REGISTRED: Int = 3

/**
 * Message type codes are persisted. Give a new type a new number rather than renumbering existing
 * ones.
 */
const val MESSAGE_TYPE_UNKNOWN: Int = 0
const val MESSAGE_TYPE_IN_TEXT: Int = 1
const val MESSAGE_TYPE_IN_ATTACH: Int = 2
const val MESSAGE_TYPE_OUT_TEXT: Int = 3
const val MESSAGE_TYPE_OUT_ATTACH: Int = 4
const val MESSAGE_TYPE_DATE: Int = 5
const val MESSAGE_TYPE_CHAT_LEFT: Int = 6
const val MESSAGE_TYPE_CHAT_INV_ACCEPTED: Int = 7
const val MESSAGE_TYPE_USER_REMOVED: Int = 8
const val MESSAGE_TYPE_CHAT_REMOVED: Int = 9
const val MESSAGE_TYPE_CALL_MISSED: Int = 10
const val MESSAGE_TYPE_USER_NOW_ONLINE: Int = 11
const val MESSAGE_TYPE_CHAT_INVITED: Int = 12
const val MESSAGE_TYPE_MISS_OPEN_KEY: Int = 13
const val MESSAGE_TYPE_MISS_SELF_OPEN_KEY: Int = 14
const val MESSAGE_TYPE_ERROR_OPEN_KEY: Int = 15
const val MESSAGE_TYPE_ERROR_SELF_OPEN_KEY: Int = 16
const val MESSAGE_TYPE_NEW_MESSAGES: Int = 17

const val SEND_STATE_PENDING: Int = 0
const val SEND_STATE_ON_SERVER: Int = 1
const val SEND_STATE_ON_END: Int = 2
const val SEND_STATE_ON_SEEN: Int = 3

/**
 * Room requires this to be raised whenever the schema changes, with a migration for existing
 * installs.
 */
private const val DB_VERSION: Int = 64

private lateinit var db: CPhoneDataBase

@JvmField val KEYS_DB_NAME = "keys_dbnull"

private lateinit var keyDb: KeysDataBase

private const val KEY_DB_VERSION: Int = 4

@JvmField val PHONE_DB_NAME = "last_calls_dbnull"

private lateinit var phoneDb: PhoneDataBase

const val PHONE_DB_VERSION: Int = 7
