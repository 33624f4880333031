package com.bratabex.cphone.model

const val DEFAULT_GROUP = "DEFAULT_GROUP"
const val DEFAULT_API_V2 = "DEFAULT_API_V2"
/**
 * DEFAULT resolves to DEFAULT_API_V2; changing this alias switches the default.
 */
const val DEFAULT = DEFAULT_API_V2
const val VOLUME_DYNAMIC = "VOLUME_DYNAMIC"
