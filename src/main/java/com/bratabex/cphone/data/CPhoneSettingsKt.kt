package com.bratabex.cphone.data

/** Преобразует значения и убирает из исходной карты ключи, для которых получен null */
internal fun <T> MutableMap<String, *>.mapAll(mapFunction: (Map.Entry<String, Any?>) -> T?): MutableMap<String, T> {
    val source = this
    return source.mapValues { preference ->
        mapFunction(preference)
    }.filter { preference ->
        if (preference.value == null) {
            // Entries mapped to null are also deleted from the receiving map itself, not only left
            // out of the result.
            source.remove(preference.key)
        }
        preference.value != null
    }.let {
        // Unchecked cast, valid because the filter above drops every null value.
        return@let it as MutableMap<String, T>
    }
}

const val ACTIVE_ACCOUNT_KEY = "ActiveAccount"
