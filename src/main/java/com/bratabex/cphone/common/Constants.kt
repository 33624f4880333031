/*
 * Shared top-level constants: numeric limits and intervals, plus string keys for stored values.
 * LastCallDao builds EMPTY_NUMBER into its SQL at compile time.
 */
package com.bratabex.cphone.common

const val MAX_INTERNAL_STORAGE_SIZE = 3984588800L

/**Установки для ping*/
const val INTERVAL = 4950L
const val MIN_PING = 50L
const val NO_CONNECT_TIMEOUT = 1000L
/**
 * The connect-timeout tiers rise from PERFECT 50 through GOOD 150 and NORMAL 300 to BED 350, with
 * NO_CONNECT at 1000 and MAX at 5000; keep that order if the values change.
 */
const val PERFECT_CONNECT_TIMEOUT = 50L
const val GOOD_CONNECT_TIMEOUT = 150L
const val NORMAL_CONNECT_TIMEOUT = 300L
const val BED_CONNECT_TIMEOUT = 350L
const val MAX_CONNECT_TIMEOUT = 5000L
const val MAX_PING = 5000L
const val SYSTEM_LAG_PING = 5L

const val LAST_ONLINE_TIME = "lastOnlineTime"
const val MIS_CALLS = "mis_calls"
const val UNR_COUNT = "unr_count"

/**Константы для сохранения установок*/
const val PIN_CODE = "pinCode"
const val AUTO_BLOCK_APP_CLOSE_TIME = "autoBlockAppClose"
const val AUTO_BLOCK_SCREEN_TIMEOUT = "autoBlockScreenTimeout"
const val AUTO_BLOCK_SCREEN = "autoBlockScreen"
const val SECURE_SCREEN = "secureScreen"
const val PIN_IS_PASSED = "pinPassed"
const val FIRST_LOAD = "firstLoad"
const val FIRST_SYNC = "firstSync"
const val BLOCKING_SHOWED_ONCE = "blockingShowedOnce"

/**
 * A stored key string need not match its constant's name, such as "callType" here; changing a
 * string leaves values saved under the old one unread.
 */
const val NOTIFICATION_STATE = "callType"
const val KEYS_VERSION_PREF = "dropKeysState"
const val KEYS_VERSION = 14

const val LAST_UPDATE_APP = "appUpdate"
/**
 * 2*60*60*1000 = 7,200,000; LAST_UPDATE_APP_INTERVAL aliases it, so editing this changes both.
 */
const val LAST_UPDATE_APP_INTERVAL_DELAY = 2*60*60*1000L
const val LAST_UPDATE_APP_INTERVAL = LAST_UPDATE_APP_INTERVAL_DELAY

const val LAST_SYNC_TIME = "lastSyncTime"
const val LAST_SYNC_ATTEMPT_TIME = "lastSyncAttemptTime"
const val RESET_PIN_CODE = "resetPinCode"
const val SYNC_VERSION_PREF = "syncState"
const val SYNC_VERSION = 9
const val SYNC_FILES_PREF = "syncFiles"
const val SYNC_FILES = 4
const val SYNC_INTERVAL = 2*60*60*1000L
const val MINIMAL_SYNC_TIME = 5*60*1000L
const val DIAL_PANEL_FRAGMENT_TAG = "dialPanel"

/**
 * LastCallDao.getLastCalls matches this string literally and lists rows whose local equals it for
 * every owner.
 */
const val EMPTY_NUMBER = "- - - -"
