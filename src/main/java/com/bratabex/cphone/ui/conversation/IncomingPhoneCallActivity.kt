/*
 * Full-screen activity shown for an incoming call, able to appear over the lock screen and turn
 * the screen on. Each intent, whether first or new, either shows the incoming-call fragment while
 * the phone reports an incoming call in progress, or hands over to the phone screen with the
 * intent's CALL_TYPE. Between onStart and onStop it listens to phone state, so the volume keys
 * adjust the ring volume while ringing and the call volume otherwise. It mutes the ring if it
 * stops while ringing.
 */
package com.bratabex.cphone.ui.conversation

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import com.bratabex.cphone.R
import com.bratabex.cphone.model.OnPhoneStateData
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.utils.preferences
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class IncomingPhoneCallActivity : DaggerAppCompatActivity() {
	@Inject
	lateinit var phone: Phone			// Помощник по телефонии

	private var isIncomingCallRinging = false

	/**
	 * Sets the ringing flag from each state update; it is true only while the state is ACCEPTED.
	 */
	private val phone_listener: (OnPhoneStateData) -> (Unit) = { data ->
		isIncomingCallRinging = data.state == PhoneState.ACCEPTED
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_incoming_phone_call)

		// Показ поверх экрана блокировки
		if (Build.VERSION.SDK_INT >= 27) {
			setTurnScreenOn(true)
			setShowWhenLocked(true)

			val keyguard_manager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
			keyguard_manager.requestDismissKeyguard(this, null)

			window.setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
			window.attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
		}

		// Запрет скриншота
		if (preferences(this).getBoolean("secureScreen", true)) {
			window.setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE)
		}

		handleIntent(intent)
	}

	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		when (event.keyCode) {
			KeyEvent.KEYCODE_VOLUME_DOWN -> {
				// Key-up events are consumed without action, so each press changes the volume once
				// and the system volume control never sees the key.
				if (event.action != KeyEvent.ACTION_DOWN) return true

				if (isIncomingCallRinging) {
					phone.volumeRingDown()
				} else {
					phone.volumeDown()
				}

				return true
			}
			KeyEvent.KEYCODE_VOLUME_UP -> {
				if (event.action != KeyEvent.ACTION_DOWN) return true

				if (isIncomingCallRinging) {
					phone.volumeRingUp()
				} else {
					phone.volumeUp()
				}

				return true
			}
			else -> {
				return super.dispatchKeyEvent(event)
			}
		}
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		if (intent != null) {
			handleIntent(intent)
		}
	}

	private fun handleIntent(intent: Intent) {
		// A missing CALL_TYPE extra falls back to 0.
		val mode = intent.getIntExtra("CALL_TYPE", 0)

		if (phone.isIncomingInProcess) {
			supportFragmentManager
					.beginTransaction()
					.replace(
							R.id.incoming_call_fragment_container,
							IncomingPhoneCallFragment(),
							"incoming_fragment")
					.commit()
		} else {
			Navigator.toPhoneScreen(this, mode)
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()

		finish()
	}

	override fun onStart() {
		phone.addOnPhoneListener(phone_listener)

		super.onStart()
	}

	override fun onStop() {
		// The ring is muted when the activity leaves the foreground while it is still ringing.
		if (isIncomingCallRinging) {
			Log.w("[UM]", "Mute")

			// Замьютить звонок
			phone.volumeRingMute(true)
		}

		phone.removeOnPhoneListener(phone_listener)

		super.onStop()
	}
}
