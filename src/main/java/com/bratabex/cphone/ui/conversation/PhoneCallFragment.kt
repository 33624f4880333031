package com.bratabex.cphone.ui.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bratabex.cphone.R
import com.bratabex.cphone.databinding.FragmentPhoneCallBinding
import com.bratabex.cphone.model.OnPhoneStateData
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.warn

//фрагмент для входящего вызова на onCreate
//Может использоваться для всех типов вызовов, если нужны различия то это надо задавать через параметры при запуске
class PhoneCallFragment : NoBottomBarFragment(), AnkoLogger {
    companion object {
        fun newInstance(): PhoneCallFragment {
            val f = PhoneCallFragment()
            val args = Bundle()
            args.putInt("CALL_TYPE", 0)
            f.arguments = args
            return f
        }

        fun newInstance(callType: Int): PhoneCallFragment {
            val f = PhoneCallFragment()
            val args = Bundle()
            args.putInt("CALL_TYPE", callType)
            f.arguments = args
            return f
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private var proximityController: ProximityController? = null

    private lateinit var binding: FragmentPhoneCallBinding

    var listener: ((OnPhoneStateData) -> Unit)? = null

    private lateinit var vm: PhoneCallVM


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_phone_call,container, false)
        // The view model is scoped to this fragment, so it survives view recreation but is not
        // shared with the activity.
        vm = ViewModelProviders.of(this, viewModelFactory).get(PhoneCallVM::class.java)

        binding.vm = vm            //биндим viewModel к разметке
        // video_call has no binding expression, so its click is wired here to the handler the VM has for it.
        binding.root.findViewById<View>(R.id.video_call).setOnClickListener { vm.onPhoneClick(it) }
        // A missing "CALL_TYPE" argument falls back to 0, the same value the no-argument
        // newInstance stores.
        vm.callType = arguments?.getInt("CALL_TYPE")?:0

        vm.navigateTo.observe(this, Observer {  toScreen ->   //переход к другим экранам
            toScreen?.apply {
                when(this) {
                    // finish() is posted to the root view so it runs after the current observer
                    // dispatch instead of tearing the activity down inside it; the warning logs a
                    // stack trace of who closed the screen.
                    NavigatorTarget.ContactsScreen -> { binding.root.post { activity?.finish(); warn(" PhoneCallFragment трассировка закрытия", Exception()) }  }
                    // These casts assume the host is IncomingPhoneCallActivity; any other host
                    // throws ClassCastException here, and a detached fragment (null activity)
                    // fails the cast too.
                    NavigatorTarget.CallVideoScreen -> { Navigator.toVideoScreen(activity as IncomingPhoneCallActivity) }
                    NavigatorTarget.CallGroupScreen -> { Navigator.toGroupScreen(activity as IncomingPhoneCallActivity) }
                    NavigatorTarget.Back           -> {
                        activity?.finish()//back
                        warn(" PhoneCallFragment трассировка закрытия", Exception())
                    }
                    else ->  error("Не известная цель для перехода")
                }
            } ?: error("Цель не может быть достигнута. Нет цели")
        })

        vm.showMessageR.observe(this, Observer {
            it?.let { resId ->
                Toast.makeText(activity, resId, Toast.LENGTH_LONG).show()
            }
        })

        // Only NOT_AVAILABLE produces feedback; other states are ignored.
        vm.playSignal.observe(this, Observer {
            it?.let {
                      when(it) {
                          PhoneState.NOT_AVAILABLE -> Toast.makeText(activity, R.string.not_available, Toast.LENGTH_LONG).show()
                          else -> {}
                      } }
        })

        // The block runs when hasCall is false (the phone is idle), so the toast and the error
        // log fire only in that case; a non-blank lastErrorMsg is shown to the user before logging.
        if (vm.hasCall.not()) {
            if (vm.lastErrorMsg.isNullOrBlank().not()) {
                Toast.makeText(activity, vm.lastErrorMsg, Toast.LENGTH_LONG).show()
            }
            error("Error in VM")
        }

        return binding.root
    }

    override fun onPause() {
        proximityController?.release()
        proximityController = null

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // A fresh controller is created on every resume and released with the reference cleared on
        // pause, so at most one is held and none while the fragment is paused.
        proximityController = ProximityController(context)
    }
}
