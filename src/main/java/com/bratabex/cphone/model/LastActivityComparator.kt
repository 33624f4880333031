package com.bratabex.cphone.model

import ru.teltanex.cphone.app.ChatDTO

/**
 * Casts both items to ChatDTO, so any other element type throws ClassCastException.
 */
class LastActivityComparator<T : Any?> : Comparator<T> {
	/**
	 * Orders chats by last activity, newest first.
	 */
	override fun compare(o1: T, o2: T): Int {
		return compareValues((o2 as ChatDTO).lastActivity, (o1 as ChatDTO).lastActivity)
	}
}
