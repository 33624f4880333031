/*
 * Pairs an optional chat with an optional contact; either may be null.
 */
package com.bratabex.cphone.ui.chat

import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPContact

class ChatWrapper(val cpChat: CPChat?, val cpContact: CPContact?)
