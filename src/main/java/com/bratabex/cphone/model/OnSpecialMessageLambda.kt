/*
 * Publishes the invitation held at construction through onInviteRegistred.postValue when the
 * coroutine runs.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPInvitation

internal class OnSpecialMessageLambda(
	private val invitation: CPInvitation, private val model: ChatModel,
	private val registredResponse: ChatModel.UserRegistredResponse,
) : suspend () -> Unit {
	override suspend fun invoke() {
		// Invitation has ben registered with this event
		model.onInviteRegistred.postValue(invitation)
	}
	
}
