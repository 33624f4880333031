package com.bratabex.cphone.transport

/**
 * Lists the user ids that have a known public key, in the map's iteration order.
 */
fun getUsersList(): List<String> {
    return publicKeys.entries.map { entry -> entry.key }
}




const val CP_TRANSPORT_DOMAIN = "messaging-server.example"
const val CP_TRANSPORT_PORT = 58500
const val CP_TRANSPORT_SSL_PORT = 58506
const val CP_LEGACY_TRANSPORT_PORT = 7070

private const val TAG = "CPTransport"
