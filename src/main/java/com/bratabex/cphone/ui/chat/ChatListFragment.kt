/*
 * Shows the chat list as one page of the main pager: a recycler view is bound to
 * ChatListFragmentAdapter, which refreshes when ChatModel reports a created chat or a changed read
 * count. Entering the page shows the floating chat button, which opens single-chat creation, or
 * switches the pager to contacts when none exist; leaving the page hides it. Delete asks for
 * confirmation before removing selected chats. The list's scroll state is stored in the parent
 * fragment's arguments when the view is destroyed and restored when it is recreated.
 */
package com.bratabex.cphone.ui.chat

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.model.ChatModel
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.ui.main.MainPager
import com.bratabex.cphone.ui.main.MainPagerFragment
import com.bratabex.cphone.ui.view.AdvancedRecyclerView
import org.jetbrains.anko.alert
import javax.inject.Inject

class ChatListFragment : MainPager
	<CPChat, ChatListFragmentAdapter.ChatListHolder>() {

	@Inject
	lateinit var chatModel: ChatModel // Модель чатов

	@Inject
	lateinit var model: PhoneModel

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_chat_list, container, false)
	}

	override fun onClickDelete() {
		showAskDeleteChat()
	}

	fun showAskDeleteChat() {
		// A missing adapter and a null or empty selection both count as nothing selected, so only
		// the toast is shown.
		if (adapter?.selectedForEdit.let { it == null || it.isEmpty() }) {
			Toast.makeText(
				requireActivity(),
				R.string.need_select_chats_for_delete,
				Toast.LENGTH_SHORT
			).show()
		} else {
			val adb = AlertDialog.Builder(activity)
			adb.setMessage(getString(R.string.chat_file_clear))
			// The delete runs only when the adapter is a ChatListFragmentAdapter; otherwise the
			// dialog just closes.
			adb.setPositiveButton(android.R.string.yes, { di, _ ->
				(adapter as? ChatListFragmentAdapter)?.deleteChats(0)
				di.dismiss()
			})
			// Cancelling also drops the selection, so a later delete starts from nothing selected.
			adb.setNegativeButton(android.R.string.no, { di, _ ->
				adapter?.clearSelected()
				di.dismiss()
			})
			val dialog = adb.create()
			dialog.show()
			// The buttons exist only after show(), so their layout is changed here; equal weight
			// and MATCH_PARENT make the two buttons split the row evenly.
			val l = dialog.getButton(AlertDialog.BUTTON_POSITIVE).layoutParams as LinearLayout.LayoutParams
			l.weight = 10f
			l.width = ViewGroup.LayoutParams.MATCH_PARENT
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).layoutParams = l
			val r = dialog.getButton(AlertDialog.BUTTON_NEGATIVE).layoutParams as LinearLayout.LayoutParams

			r.weight = 10f
			r.width = ViewGroup.LayoutParams.MATCH_PARENT
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).layoutParams = r
		}
	}

	override fun enterView() {
		activity?.findViewById<ImageButton>(R.id.floating_chat)?.run {
			visibility = View.VISIBLE
			setOnClickListener {
				// With zero contacts there is nobody to start a chat with.
				if (model.countContacts() > 0) {
					Navigator.toCreateSingleChat(activity as AppCompatActivity)
				} else {
					requireActivity().alert {
						messageResource = R.string.contact_empty
						positiveButton(android.R.string.ok) {
							(parentFragment as MainPagerFragment).selectPage(NavigatorTarget.ContactsScreen)
							it.dismiss()
						}
					}.show()
				}
			}
		}
		// The button listener is set before the base class handles entering.
		super.enterView()
	}

	override fun leaveView() {
		super.leaveView()
		activity?.findViewById<ImageButton>(R.id.floating_chat)?.run {
			visibility = View.GONE
			// Removing the listener stops a hidden button from acting on this page.
			setOnClickListener(null)
		}
	}

	// The back mode set by applyBack hides the button, and clearBack shows it again.
	override fun applyBack() {
		super.applyBack()
		activity?.findViewById<ImageButton>(R.id.floating_chat)?.run {
			visibility = View.GONE
		}
	}

	override fun clearBack() {
		super.clearBack()
		activity?.findViewById<ImageButton>(R.id.floating_chat)?.run {
			visibility = View.VISIBLE
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The adapter outlives the view, so the observers are registered once, bound to the
		// fragment's lifecycle rather than the view's.
		if (adapter == null) {
			val recyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.chat_list)
			recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
			adapter = ChatListFragmentAdapter(this)
			recyclerView.adapter = adapter
			chatModel.onChatReadCountChanged.observe(this, Observer {
				(recyclerView.adapter as ChatListFragmentAdapter).updateChat(it?.second)
			})
			chatModel.onChatCreated.observe(this, Observer {
				(recyclerView.adapter as ChatListFragmentAdapter).refresh()
			})
			adapter?.refresh();
		} else {
			// A recreated view only needs the kept adapter attached again.
			val recyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.chat_list)
			recyclerView.adapter = adapter
		}
		parentFragment?.arguments?.run {
			if (containsKey(INSTANCE_STATE)) {
				val recyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.chat_list)
				recyclerView.onRestoreInstanceState(parentFragment?.arguments?.getParcelable(INSTANCE_STATE))
			}
		}
		// An enterView requested before the view existed is replayed here, once.
		if (enterEarly) {
			enterEarly = false
			enterView()
		}
	}

	override fun onDestroyView() {
		parentFragment?.arguments?.apply {
			// The state is saved before super.onDestroyView so that requireView still finds the
			// view.
			val recyclerView = requireView().findViewById<AdvancedRecyclerView>(R.id.chat_list)
			putParcelable(INSTANCE_STATE, recyclerView.onSaveInstanceState())
		}
		super.onDestroyView()
	}

	companion object {
		@JvmStatic
		fun newInstance() = ChatListFragment()
	}

}
