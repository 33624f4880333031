package com.bratabex.cphone.model

/**
 * Log tag shared by every file in this package, named after MediaProcessor.
 */
internal val TAG: String = MediaProcessor::class.java.simpleName
