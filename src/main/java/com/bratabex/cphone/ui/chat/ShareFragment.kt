/*
 * Shows the active account's chats that can take a message, and hands the shared items from the
 * fragment's arguments to MainActivity only when a chat is tapped, then opens that chat. Create it
 * through newInstance so the list sits under SHARE_DATA. onViewCreated first clears any pending
 * items, so the activity holds items only after a pick.
 */
package com.bratabex.cphone.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.R
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.ShareContainer
import javax.inject.Inject

/**
 * Lets the user pick the chat that gets the shared items; the chat screen then offers to send them.
 */
class ShareFragment : NoBottomBarFragment() {

    @Inject
    lateinit var chatModel: IChatModel

    @Inject
    lateinit var model: PhoneModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.share_select_chat)
        // Held again only for the chat picked here, so leaving this screen offers them nowhere
        (activity as? MainActivity)?.pendingExtFiles = null
        // With no active account the owner login is empty. The filtered list is the adapter's
        // list, so chats[position] is always the tapped row.
        val chats = chatModel.getChatsByOwner(model.activeAccount?.login ?: "")
            .filter { it.canWriteToChat(it.owner) && !it.isGroupCallChat }
        view.findViewById<ListView>(R.id.share_chats).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, chats.map { it.listName(model) })
            // A chat with a null id ignores the tap. The items are read from the arguments on each
            // tap, so a missing SHARE_DATA hands on null.
            setOnItemClickListener { _, _, position, _ ->
                chats[position].id?.let { id ->
                    // The items go with the activity to the chat screen, which sends them
                    (activity as MainActivity).pendingExtFiles = arguments?.getParcelableArrayList<ShareContainer>(SHARE_DATA)
                    Navigator.toChatScreen(activity as AppCompatActivity, id)
                }
            }
        }
    }

    companion object {
        private const val SHARE_DATA = "shareData"

        @JvmStatic
        fun newInstance(data: ArrayList<ShareContainer>) = ShareFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(SHARE_DATA, data) }
        }
    }
}
