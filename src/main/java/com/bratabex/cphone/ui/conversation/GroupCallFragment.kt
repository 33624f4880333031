/*
 * Shows a group call screen with four subscriber tiles and a local camera preview, and keeps each
 * tile in step with a GroupCallVM built from an injected factory. onCreateView inflates the bound
 * layout and observes the view model's LiveData. It attaches a FrameRender to each tile through
 * bindHolder and installs onPersonAdded and onPersonRemoved callbacks, which fill or clear tiles
 * through processInvite and processRemove. Three collections share the state: members maps a
 * number to its tile, renderers maps a tile to its FrameRender, and member_views keeps the tiles
 * in fixed order, with each tile's tag holding the number it shows. onResume routes incoming
 * frames from members through renderers, and onPause removes that route.
 */
package com.bratabex.cphone.ui.conversation

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bratabex.cphone.R
import com.bratabex.cphone.databinding.FragmentGroupCallBinding
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.flip
import com.bratabex.cphone.utils.getColorRes
import com.bratabex.cphone.utils.isNumberValid
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.postToMainThread

import java.util.LinkedList

import javax.inject.Inject

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.error
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.listView
import org.jetbrains.anko.sdk23.coroutines.textChangedListener
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

/**
 * Mixes in AnkoLogger, so the error(...) calls below go to the imported Anko extension, which logs
 * the message rather than throwing as Kotlin's own error() would.
 */
class GroupCallFragment: NoBottomBarFragment(), AnkoLogger {
    companion object {
        fun newInstance() = GroupCallFragment()
    }
    /**
     * Log tag for the Log.d and Log.e calls; it is the runtime simple class name.
     */
    val TAG = this::class.java.simpleName
    /**
     * One render per subscriber tile, paired with its tile by bindHolder in onCreateView.
     */
    private val renderFirst = FrameRender()
    private val renderSecond = FrameRender()
    private val renderThird = FrameRender()
    private val renderFourth = FrameRender()
    /**
     * Draws local camera frames, but only while the camera_preview surface exists, because the
     * preview listener is installed and cleared with that surface.
     */
    internal val previewRender =  FrameRender()

    @Inject
    lateinit var model: PhoneModel
    /**
     * Both injected fields must be set before onCreateView runs, since viewModelFactory is read
     * there to build the view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var binding: FragmentGroupCallBinding
    /**
     * Exists only between onResume and onPause: it is created in the first and released and nulled
     * in the second.
     */
    private var proximityController: ProximityController? = null

    /**
     * Maps a participant number to the tile showing it, in insertion order. Its size limits how
     * many people onPersonAdded accepts, and onFrameListener uses it to find the tile for a
     * sender.
     */
    internal val members = LinkedHashMap<String, View>()
    /**
     * Maps each tile to its FrameRender. It is filled once per tile by bindHolder and is never
     * cleared, so the lookup stays valid while the tile is reused.
     */
    private val renderers = LinkedHashMap<View, FrameRender>()
    /**
     * Holds the four tiles in first-to-fourth order. A tile whose tag is null counts as free, and
     * the first free tile in this order receives the next person.
     */
    private val member_views = LinkedList<View>()

    private lateinit var vm: GroupCallVM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_group_call, container, false)
        // The view model is scoped to this fragment. It must be assigned before bindHolder runs,
        // because bindHolder reads vm.isMaster.
        vm = ViewModelProviders.of(this, viewModelFactory)[GroupCallVM::class.java]
        binding.vm = vm
        // to_audio_format has no binding expression, so its click is wired here to the handler the VM has for it.
        binding.root.findViewById<View>(R.id.to_audio_format).setOnClickListener { vm.onPhoneClick(it) }

        // A null target, or one not handled by the branches below, is only logged. The early
        // return on a handled target skips the null log.
        vm.navigateTo.observe(this, object : Observer<NavigatorTarget> {
            override fun onChanged(target: NavigatorTarget?) {
                if (target != null) {

                    when(target) {
                        NavigatorTarget.Back -> activity?.finish()
                        NavigatorTarget.CallAudioScreen -> activity?.let { Navigator.toPhoneCallScreen(it) }
                        NavigatorTarget.ContactsScreen -> {
                            // Posted to the root view's queue, so the switch runs after this
                            // observer returns. The activity is finished first, and then the same
                            // activity is passed to Navigator.toContactsScreen.
                            binding.root.post(object : Runnable {
                                override fun run() {
                                    if (activity != null)
                                        activity!!.finish()
                                    Navigator.toContactsScreen(activity as AppCompatActivity)
                                }
                            })
                        }
                        else -> error("Не известная цель для перехода")
                    }
                    return
                }
                error("Цель не может быть достигнута. Нет цели")
            }
        })

        // The value is a string resource id and goes straight to the Toast.makeText overload that
        // takes a resource id.
        vm.showMessageR.observe(this, Observer<Int> { int ->
            if (int != null) {
                Toast.makeText(activity, int, Toast.LENGTH_LONG).show()
            }
        })

        // Only PhoneState.NOT_AVAILABLE produces feedback. Every other state is ignored here.
        vm.playSignal.observe(this, Observer<PhoneState> {
            if (it != null) {
                when (it) {
                    PhoneState.NOT_AVAILABLE -> {
                        Toast.makeText(activity, R.string.not_available, Toast.LENGTH_LONG).show()
                    }
                    else -> {}
                }
            }
        })

        // The pair carries a sender id and a code, and either may be null. Codes 98, 97 and 94 act
        // on the sender's tile through safe calls, so a sender missing from members changes
        // nothing. Codes 96 and 95 act on the local camera_preview whatever the sender. Any other
        // code does nothing.
        vm.senderVideo.observe(this, Observer<Pair<String?, Int>> { value ->

            val err = value?.component2()
            val fromId = value?.component1()
            val view = members[fromId]
            when {
                // Swaps the sender's video surface for the no_video placeholder image.
                err == 98 -> {
                    view?.findViewById<ImageView>(R.id.no_video)?.visibility = View.VISIBLE
                    view?.findViewById<SurfaceView>(R.id.surface_view)?.visibility = View.GONE
                    return@Observer
                }

                err == 97 -> {
                    // видео пришло, показываем его
                    view?.findViewById<ImageView>(R.id.no_video)?.visibility = View.GONE
                    view?.findViewById<SurfaceView>(R.id.surface_view)?.visibility = View.VISIBLE
                    return@Observer
                }
                err == 96 -> {
                    // отключить видео
                    val surfaceView = requireView().findViewById<SurfaceView>(R.id.camera_preview)
                    surfaceView.visibility = View.GONE
                    return@Observer
                }
                err == 95 -> {
                    // включить видео
                    val surfaceView = requireView().findViewById<SurfaceView>(R.id.camera_preview)
                    surfaceView.visibility = View.VISIBLE
                    surfaceView.bringToFront()
                    // Keeps the preview surface drawn above the tiles' own SurfaceViews, which
                    // would otherwise be able to cover it.
                    surfaceView.setZOrderOnTop(true)
                    return@Observer
                }

                err == 94 -> {
                    // ошибка ключа, показываем у участника
                    view?.findViewById<TextView>(R.id.error)?.text = getString(R.string.key_error)
                    view?.findViewById<TextView>(R.id.error)?.visibility = View.VISIBLE
                    return@Observer
                }
            }
        })

        // Binding happens before the tiles enter member_views. Their order here fixes which tile
        // onPersonAdded fills first.
        bindHolder(binding.firstSubscriber, renderFirst )
        bindHolder(binding.secondSubscriber, renderSecond )
        bindHolder(binding.thirdSubscriber, renderThird )
        bindHolder(binding.fourthSubscriber, renderFourth )
        member_views.add(binding.firstSubscriber)
        member_views.add(binding.secondSubscriber)
        member_views.add(binding.thirdSubscriber)
        member_views.add(binding.fourthSubscriber)

        // Puts the preview above the tile surfaces from the start, matching what code 95 does
        // later.
        binding.cameraPreview.setZOrderOnTop(true)
        binding.cameraPreview.bringToFront()

        binding.cameraPreview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                previewRender.setHolder(holder)
                // The frame listener is installed only once a holder exists, and it is cleared in
                // surfaceDestroyed. As a result, preview frames are only rendered while there is a
                // surface to draw on.
                vm.onPreviewFrameListener = { bitmap ->
                    launch {
                        previewRender.render(bitmap)
                    }
                }
            }
            // Passes the holder again on every size or format change, so previewRender always has
            // the current one.
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceChanged(holder, format:$format, width:$width, height$height")
                previewRender.setHolder(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                previewRender.setHolder(null)
                vm.onPreviewFrameListener = null
            }
        })

        // First looks for a tile already tagged with this number, for example one filled from the
        // invite dialog, and refreshes it. Otherwise it takes the first tile with a null tag,
        // provided members has fewer than 5 entries and lacks the number. Example: tags [A, null,
        // B, null] with number C fills the second tile. If all four tags are set, the forEach
        // finds nothing and the person is not shown.
        vm.onPersonAdded = onPersonAdded@{ number, videoCall ->
            var add = false
            for (member in member_views) {
                if(member.tag == number) {
                    processInvite(member, number, videoCall)
                    add = true
                    break
                }
            }

            if(members.size < 5 && !members.containsKey(number) && !add)
                member_views.forEach {
                    if(it.tag == null) {
                        processInvite(it, number, videoCall)
                        // Stops after the first free tile, so one number never takes two tiles.
                        return@onPersonAdded
                    }
                }
        }
        // Clears only the first tile tagged with the number. A number that is not on screen is
        // ignored.
        vm.onPersonRemoved = { number ->
            for (member in member_views) {
                if(member.tag == number) {
                    processRemove(member, number)
                    break
                }
            }

        }

        // When the view model reports no call, a non-blank lastErrorMsg is logged and shown. The
        // back press is posted so it runs after onCreateView has returned the view.
        if (!vm.hasCall) // Если возникла ошибка инициализации
        {
            if (vm.lastErrorMsg != null && vm.lastErrorMsg!!.isNotBlank()   ) {
                Log.e(TAG, vm.lastErrorMsg )
                Toast.makeText(activity, vm.lastErrorMsg, Toast.LENGTH_LONG).show()
            }
            postToMainThread { activity?.onBackPressed() }
        }
        return binding.root
    }

    /**
     * Fills a tile for a number. isActive chooses between the connected layout and the waiting
     * layout. When the fragment is not added, nothing changes, members included.
     */
    fun processInvite(view: View, number: String, isActive: Boolean) {
        if (!isAdded) {
            // No parent
        }
        else {

            val contact = model.getContactByNumber(number)
            view.findViewById<ImageView>(R.id.invite_to_chat).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.waitMember).visibility = View.GONE
            view.findViewById<TextView>(R.id.number).text = number.substringBefore("@")
            // Uses the contact's full name if it is non-blank, otherwise the part of the number
            // before "@". A number with no "@" is kept whole.
            val fio = if (contact?.fullName() == null || contact.fullName()!!.trim().isEmpty()) number.substringBefore("@") else contact.fullName()
            view.findViewById<TextView>(R.id.fio).text = fio
            view.findViewById<TextView>(R.id.fio_floating).text = fio
            view.findViewById<TextView>(R.id.descr).text = contact?.fio()
            // Marks the tile as taken. onPersonAdded and onPersonRemoved find tiles by this tag.
            view.tag = number

            view.findViewById<TextView>(R.id.error).visibility = View.GONE

            view.findViewById<ImageView>(R.id.invite_to_chat).visibility = View.GONE
            // Falls back to 0 as the colour when there is no context.
            view.backgroundColor = context?.getColorRes(R.color.white) ?: 0

            // With video (abonentMode() == 1), a connected tile shows its surface and the floating
            // name card. Without video, it shows the info layout instead.
            var showVideo: Boolean = vm.abonentMode() == 1
            if (isActive) {
                view.findViewById<TextView>(R.id.descr).visibility = View.VISIBLE
                view.findViewById<SurfaceView>(R.id.surface_view).visibility = if (showVideo) View.VISIBLE else View.GONE
                view.findViewById<LinearLayout>(R.id.member_info_layout).visibility = if (showVideo) View.GONE else View.VISIBLE
                view.findViewById<FrameLayout>(R.id.waitMember).visibility = View.GONE
                view.findViewById<CardView>(R.id.call_floating_name).visibility = if (showVideo) View.VISIBLE else View.GONE
            } else {
                // участник ещё не подключился, показываем ожидание
                view.findViewById<LinearLayout>(R.id.member_info_layout).visibility = View.VISIBLE
                view.findViewById<FrameLayout>(R.id.waitMember).visibility = View.VISIBLE
                view.findViewById<SurfaceView>(R.id.surface_view).visibility = View.GONE
                view.findViewById<CardView>(R.id.call_floating_name).visibility = View.GONE
            }

            // A LinkedHashMap keeps a key's old position on re-put. Removing first moves a
            // re-invited number to the end of the order.
            members.remove(number)
            members[number] = view
        }
    }

    /**
     * Resets a tile to its empty look and frees it by clearing the tag. Only a master sees an
     * enabled invite button afterwards. Like processInvite, it does nothing while the fragment is
     * not added.
     */
    fun processRemove(view: View, number: String) {
        if (!isAdded) {
            // No parent
        } else {
            val ownerMode = vm.isMaster
            if (ownerMode) {
                view.findViewById<ImageView>(R.id.invite_to_chat).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.invite_to_chat).isEnabled = true
            } else {
                view.findViewById<ImageView>(R.id.invite_to_chat).visibility = View.GONE
            }
            // Falls back to 0 as the colour when there is no context.
            view.backgroundColor = context?.getColorRes(R.color.window_default) ?: 0
            view.findViewById<FrameLayout>(R.id.waitMember).visibility = View.GONE
            view.findViewById<TextView>(R.id.number).visibility = View.GONE
            view.findViewById<TextView>(R.id.descr).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.member_info_layout).visibility = View.GONE

            view.findViewById<TextView>(R.id.number).text = ""
            view.findViewById<TextView>(R.id.fio).text = view.context.getString(R.string.no_contact_data)
            view.findViewById<TextView>(R.id.descr).text = ""
            view.findViewById<TextView>(R.id.error).visibility = View.GONE
            // A null tag lets onPersonAdded reuse this tile.
            view.tag = null

            view.findViewById<ImageView>(R.id.no_video).visibility = View.GONE
            view.findViewById<CardView>(R.id.call_floating_name).visibility =  View.GONE

            view.findViewById<SurfaceView>(R.id.surface_view).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.member_info_layout).visibility = View.GONE

            // After removal, onFrameListener no longer finds a tile for this number, so its frames
            // are dropped.
            members.remove(number)
        }
    }

    /**
     * Registers the tile's render and wires the tile's surface to it. For a master, the invite
     * button opens a contact picker; for anyone else, the button is hidden and disabled.
     */
    fun bindHolder(subscriberView: View, render: FrameRender) {
        renderers[subscriberView] = render
        if(!vm.isMaster) {
            subscriberView.findViewById<ImageView>(R.id.invite_to_chat).visibility = View.GONE
            subscriberView.findViewById<ImageView>(R.id.invite_to_chat).isEnabled = false

        }
        else {
            subscriberView.findViewById<ImageView>(R.id.invite_to_chat).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // members.keys is a live view. The list built below excludes numbers on screen
                    // when the button is clicked, while the check under Add sees the members at
                    // the moment Add is pressed.
                    val set =  members.keys
                    // Sorts by name, using the number when the name is null, then drops contacts
                    // already on screen.
                    var outList = model.contacts.sortedBy { it.name ?: it.number }.filter {
                        !set.contains(it.number)
                    }
                    // Declared up front so the DSL lambdas can reach objects created later. dialog
                    // is only assigned by show() after the builder runs.
                    var dialog: DialogInterface? = null
                    var filter: TextView? = null
                    var contactAdapter: ArrayAdapter<CPContact>? = null
                    requireActivity().alert {
                        customView {
                            verticalLayout {
                                verticalPadding = dip(5)
                                horizontalPadding = dip(12)
                                filter = editText {
                                    setHint(R.string.chats_toolbar_search_hint)
                                    val padding = dip(5)
                                    setPadding(padding, padding, padding, padding)
                                    setMaxLines(1)
                                    setTextSize(16f)
                                    background = null
                                }
                                listView {
                                    contactAdapter = object: ArrayAdapter<CPContact>(context, R.layout.dialog_members_item, com.messenger.strim.R.id.item_fio_member, outList) {
                                                // Each row shows the contact's full name and stores
                                                // its number in the row tag, which the item click
                                                // reads back.
                                                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                                                    val view = super.getView(position, convertView, parent)

                                                    view.findViewById<TextView>(R.id.item_fio_member).setText(getItem(position)?.fullName())
                                                    view.setTag(getItem(position)?.number)

                                                    return view
                                                }
                                            }
                                    adapter = contactAdapter
                                    // Picking a contact tags the tile, shows it as waiting through
                                    // processInvite(…, false), asks the view model to invite the
                                    // number, and closes the dialog.
                                    setOnItemClickListener { parent, view, position, id ->
                                        val tag = view.tag as String
                                        subscriberView.tag = tag
                                        processInvite(subscriberView, tag, false)
                                        vm.inviteNumber(tag)
                                        dialog?.dismiss()

                                    }
                                }
                                // Typing narrows the list through ArrayAdapter's built-in Filter.
                                filter?.textChangedListener { onTextChanged { charSequence, i, i2, i3 ->
                                    contactAdapter?.filter?.filter(charSequence)
                                }
                                }
                            }
                        }
                        // Treats the typed text as a number. isNumberValid calls back with the
                        // number to use, and a number already on screen gets a toast instead of an
                        // invite.
                        positiveButton(R.string.add) { dialog ->
                            val number = filter?.text?.toString() ?: ""
                            isNumberValid(model, number, context) { num ->
                                if (!set.contains(num)) {
                                    inviteNumber(subscriberView, num)
                                }
                                else {
                                    val ctx = requireActivity()
                                    Toast.makeText(ctx, R.string.this_number_added, Toast.LENGTH_SHORT).show()
                                }
                                dialog.dismiss()
                            }
                        }
                        negativeButton(android.R.string.cancel) { it.dismiss() }
                    }.apply { dialog = show() }
                }
            })
        }

        // Gives this tile's render the current holder while the surface exists, and null once it
        // is destroyed.
        subscriberView.findViewById<SurfaceView>(R.id.surface_view).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                render.setHolder(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.d(TAG, "surfaceChanged(holder, format:$format, width:$width, height$height")
                render.setHolder(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                render.setHolder(null)
            }
        })
    }
    /**
     * Tags the tile and shows the waiting indicator, but does not add the number to members. That
     * happens only in processInvite, for example when onPersonAdded later matches this tile by its
     * tag.
     */
    fun inviteNumber(subscriberView: View, number: String) {
        subscriberView.tag = number
        subscriberView.findViewById<ImageView>(R.id.invite_to_chat).visibility = View.GONE
        subscriberView.findViewById<FrameLayout>(R.id.waitMember).visibility = View.VISIBLE
        vm.inviteNumber(number)
    }

    /**
     * Frames are routed by sender id to a tile through members, then to its render through
     * renderers, and are drawn flipped. Frames from senders not in members are dropped.
     * requireView() here relies on onCreateView having built the view.
     */
    override fun onResume() {
        vm.onFrameListener = { bitmap, fromId ->
            val render = members[fromId]
            if (render != null) {
                val render = renderers[render]
                if(render != null) launch {
                    render.render(flip(bitmap))
                }
            }
        }
        vm.initPersons()

        // The camera control checkboxes are only ever enabled here, never disabled.
        if(vm.abonentMode() == 1) {
            // Включаем кнопки управления камерой
            requireView().findViewById<CheckBox>(R.id.mute_video).isEnabled = true
            requireView().findViewById<CheckBox>(R.id.switch_camera).isEnabled = true
        }

        // mode() == 0 hides the preview and marks mute_video checked. Any other value shows the
        // preview and unchecks it.
        if(vm.mode() == 0) {
            val surfaceView = requireView().findViewById<SurfaceView>(R.id.camera_preview)
            surfaceView.visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.mute_video).isChecked = true
        }
        else {
            val surfaceView = requireView().findViewById<SurfaceView>(R.id.camera_preview)
            surfaceView.visibility = View.VISIBLE
            requireView().findViewById<CheckBox>(R.id.mute_video).isChecked = false
        }
        // A new controller is made on each resume and released in onPause.
        proximityController = ProximityController(context)

         super.onResume()
    }

    override fun onPause() {
        // Stops tile rendering while paused. The preview listener is tied separately to the
        // preview surface's lifecycle.
        vm.onFrameListener = null
        proximityController?.release()
        proximityController = null
        super.onPause()
    }
}
