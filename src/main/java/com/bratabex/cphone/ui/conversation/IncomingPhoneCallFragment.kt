/*
 * Drives the incoming call screen from IncomingPhoneCallVM. The view model, built by the injected
 * factory, is bound to the layout, and its navigateTo targets become Navigator calls on the
 * hosting IncomingPhoneCallActivity. The answered flag lets only the first answer target act, and
 * Back finishes the activity only while nothing has been answered. Unknown or null targets are
 * logged through AnkoLogger and do nothing else.
 */
package com.bratabex.cphone.ui.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bratabex.cphone.R
import com.bratabex.cphone.databinding.FragmentIncomingPhoneCallBinding
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

//фрагмент входящего вызова: ответить аудио/видео или отклонить
class IncomingPhoneCallFragment : NoBottomBarFragment(), AnkoLogger {

    @Inject
    lateinit var model: PhoneModel
    @Inject
    lateinit var phone: Phone
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var binding: FragmentIncomingPhoneCallBinding

    private lateinit var vm: IncomingPhoneCallVM

    // Set once the call screen replaces this one. The ringing screen then leaves navigation to it:
    // neither ACTIVE's Back, which may come before the switch has run, nor a target delivered again
    // when a later switch pops this fragment back from the back stack may close the activity.
    private var answered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_incoming_phone_call, container, false)
        vm = ViewModelProviders.of(this, viewModelFactory).get(IncomingPhoneCallVM::class.java)

        binding.vm = vm            //биндим viewModel к разметке

        // The owner is the fragment itself, so the observer stays until the fragment is destroyed
        // and gets the latest target again whenever it becomes active.
        vm.navigateTo.observe(this, Observer { toScreen ->   //переход к экрану принятого вызова
            if (answered) return@Observer
            toScreen?.apply {
                // Set before navigating, so a target that arrives while the switch runs is
                // ignored. Back leaves it false, so a later answer still acts.
                answered = this != NavigatorTarget.Back
                when (this) {
                    NavigatorTarget.CallAudioScreen -> Navigator.toPhoneScreen(activity as IncomingPhoneCallActivity, 0)
                    NavigatorTarget.CallVideoScreen -> Navigator.toVideoScreen(activity as IncomingPhoneCallActivity)
                    NavigatorTarget.CallGroupScreen -> Navigator.toGroupScreen(activity as IncomingPhoneCallActivity)
                    NavigatorTarget.Back -> activity?.finish()
                    else -> error("Не известная цель для перехода")
                }
            } ?: error("Цель не может быть достигнута. Нет цели")
        })

        return binding.root
    }
}
