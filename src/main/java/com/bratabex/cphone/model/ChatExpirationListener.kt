/*
 * Calls each expired entry's stored callback with null instead of a result.
 */
package com.bratabex.cphone.model

import net.jodah.expiringmap.ExpirationListener

internal object ChatExpirationListener : ExpirationListener<String, (Any?) -> Unit> {
	override fun expired(key: String, function: (Any?) -> Unit) {
		function(null)
	}
	
}
