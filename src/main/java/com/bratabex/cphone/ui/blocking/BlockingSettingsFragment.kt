package com.bratabex.cphone.ui.blocking

/**
 * Changing this value means anything stored under the old key is no longer read.
 */
private const val IS_FIRST_TIME_BLOCK = "isFirstTimeBlock"
