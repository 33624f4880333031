package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChat

/**
 * Сортировщик по времени сообщений, чтобы выбрать последнее сообщение
 */
class LastMessageTimeComparator<T : Any?> : Comparator<T> {
	/**
	 * Orders chats by last message time, newest first.
	 */
	override fun compare(o1: T, o2: T): Int {
		// Swapping o2 and o1 gives newest first; any non-CPChat element throws ClassCastException.
		return compareValues((o2 as CPChat).lastMessageTime, (o1 as CPChat).lastMessageTime)
	}
	
}
