/*
 * Base view model for a call screen: on construction it copies the phone's record, mute, pause,
 * noise, video and camera flags into observable fields, registers its media callback with the
 * phone, and looks up the contact for the phone's number. Subclasses call load() to fill the name,
 * description and number fields, and they implement setState and onPhoneClick. Navigation requests
 * go out through navigateTo.
 */
package com.bratabex.cphone.ui.conversation

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.getResourceString
import com.bratabex.cphone.utils.launch

abstract class CallVM(protected val model: PhoneModel,
					  protected val phone: Phone) : ViewModel() {
	var callState =
		ObservableField<String>(getResourceString(R.string.wait))

	var record = ObservableBoolean(false)
	var mute = ObservableBoolean(false)
	var pause = ObservableBoolean(false)
	var noise = ObservableBoolean(false)
	var video = ObservableBoolean(false)
	var backCamera = ObservableBoolean(false)
	var isActiveCall = ObservableBoolean(false)
	var isGroupCall = ObservableBoolean(false)

	var fio = ObservableField<String>("")
	val descr = ObservableField<String>()
	val number = ObservableField<String>()

	var lastErrorMsg: String? = null

	/**
	 * Wraps the open method in a lambda, so the phone, which holds this value as mediaCallbackUI,
	 * reaches whatever override the subclass supplies.
	 */
	val mediaCallback: (number: String, code: Int) -> Unit = { num, code -> this.mediaCallback(num, code) }

	val navigateTo = MutableLiveData<NavigatorTarget>()

	private var contact: CPContact? = null

	init {
		record.set(phone.record)
		mute.set(phone.mute)
		pause.set(phone.pause)
		noise.set(phone.noise)
		video.set(phone.video)
		phone.mediaCallbackUI = mediaCallback
		backCamera.set(phone.backCamera)
		isActiveCall.set(phone.state == PhoneState.ACTIVE)

		// An unknown number still gets a contact holding just that number. Contact is null only
		// when the phone has no number, and load() treats that as a group call.
		if (phone.number != null) {
			var contact = model.getContactByNumber(phone.number!!)

			if (contact == null) {
				contact = CPContact()
				contact.number = phone.number!!
			}

			this.contact = contact
		}
	}

	protected fun load() {
		setState(phone.state)

		if (contact != null) {
			// Поиск сохраненной записи
			val contact: CPContact = contact!!

			// Обработка варианта когда запись не заполнена
			val name_is_set = contact.name.isNullOrEmpty()
			val surname_is_set = contact.surname.isNullOrEmpty()

			// When both name and surname are null or empty, the placeholder text is shown instead
			// of a blank name.
			if (name_is_set && surname_is_set) {
				fio.set(CPhoneApp.context.getString(R.string.no_contact_data))
			} else {
				val str = "${contact.name} ${contact.surname}"
				fio.set(str)
			}

			descr.set(contact.fio())
			number.set("")
			isGroupCall.set(false)
		} else {
			fio.set(CPhoneApp.context.getString(R.string.def_group_name))

			val gc: CPChat? = phone.groupChat
			val str = gc?.getContactNames(model, true)

			number.set(str)
			isGroupCall.set(true)
		}
	}

	open fun mediaCallback(number: String, code: Int) {
	}

	fun pushTarget(target: NavigatorTarget?) {
		// Null targets are dropped. The value is set inside launch(UI), so the LiveData is written
		// from the UI context whatever thread calls this.
		if (target != null) launch(UI) { navigateTo.value = target }
	}

	abstract fun onPhoneClick(view: View?)

	abstract fun setState(state: PhoneState)

	/**
	 * True in every state other than IDLE.
	 */
	val hasCall: Boolean get() {
		return phone.state != PhoneState.IDLE
	}

	override fun onCleared() {
		super.onCleared()

		CPToneGenerator.stopPlay()
	}
}
