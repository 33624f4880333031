package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPInvitation

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import ru.teltanex.cphone.appclient.messages.dto.json.UserDto

/**
 * Відправка повторного запрошення по атрибуту, якщо такий є
 */
internal class ReinviteUserCallback(
	private val model: ChatModel,
	private val clause: Ref.ObjectRef<String?>,
	private val inviteResult: (CPInvitation?) -> Unit,
) : (List<UserDto>?) -> Unit {
	
	/**
	 * Re-invites the first user whose email or phone matches the clause.
	 *
	 * @param matchingUsers the users found for the clause
	 */
	override fun invoke(matchingUsers: List<UserDto>?) {
		if (matchingUsers != null) {
			for (userDto in matchingUsers) {
				// Only the first user whose email or phone matches is re-invited, and the method
				// returns straight after.
				if (userDto.email == clause.element || userDto.phone == clause.element) {
					model.putMessageCallback(
						model.transport.reinviteUser(userDto.userName),
						10, TimeUnit.SECONDS, callback = { result: Any? ->
							if (result == null) {
								// A null result means the re-invite got no answer within 10
								// seconds.
								inviteResult(null)
							} else {
								val p = result as CPInvitation
								p.firstName = userDto.firstName
								p.lastName = userDto.lastName
								p.repeat = true
								p.email = userDto.email
								p.phone = userDto.phone
								model.repository.setInvitation(p)
								inviteResult(p)
							}
						},
					)
					return
				}
			}
		}
		// Reached when the list is null or no user matches, so the caller always gets a result.
		inviteResult(null)
	}
	
}
