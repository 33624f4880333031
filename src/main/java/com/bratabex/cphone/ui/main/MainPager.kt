/*
 * Connects one tab fragment to the toolbar and selection bar owned by the hosting MainActivity.
 * enterView attaches the filter, search, delete, select-all and close handlers, restores selection
 * mode and refreshes the adapter. leaveView detaches them, saves the selection bar's visibility in
 * the parent fragment's arguments and hides the bar. applyBack and clearBack switch selection mode
 * and the activity's back callback together. enterView expects the previous tab's leaveView to
 * have run first, because both act on the same shared views.
 */
package com.bratabex.cphone.ui.main

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.R
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.view.SingleWatcherEditText
import dagger.android.support.DaggerFragment
import org.jetbrains.anko.sdk23.coroutines.textChangedListener

abstract class MainPager<I, VH : RecyclerView.ViewHolder> : DaggerFragment() {

    /**
     * Every use goes through a safe call, so the handlers do nothing until a subclass assigns an
     * adapter.
     */
    var adapter: MainAdaptor<I, VH>? = null

    /**
     * The runtime subclass name prefixes each key, so tabs that share the parent's arguments
     * Bundle keep their saved state apart.
     */
    val DELETE_STATE = "${javaClass.simpleName}DeleteState"
    val INSTANCE_STATE = "${javaClass.simpleName}List"

    abstract fun onClickDelete()

    /**
     * Set only when enterView runs before the fragment belongs to a MainActivity; in that case
     * nothing else is wired.
     */
    var enterEarly: Boolean = false

    open fun enterView() {
        val activity = activity as? MainActivity
        if (activity != null) {
            activity.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
                ?.run {
                    textChangedListener {
                        // Any remaining text sets the filter; an emptied box clears it, and refresh
                        // then runs only if a filter was set, so clearing an empty box does nothing.
                        onTextChanged { charSequence, start, removed, added ->
                            if (!charSequence.isNullOrEmpty()) {
                                adapter?.filter = charSequence?.toString()
                                adapter?.refresh()
                            } else if (adapter?.filter != null) {
                                adapter?.filter = null
                                adapter?.refresh()
                            }
                        }
                    }
                }

            // set button action
            activity.findViewById<FrameLayout>(R.id.toolbar_search_button_click)
                ?.run {
                    visibility = View.VISIBLE
                    // Switches the toolbar into filter mode and gives the close icon a listener
                    // that undoes this through restoreClose.
                    setOnClickListener {
                        // change visibility
                        activity.findViewById<LinearLayout>(R.id.toolbar_controls)
                            .visibility = View.GONE
                        activity.findViewById<TextView>(R.id.custom_toolbar_title)
                            .visibility = View.GONE
                        activity.findViewById<RelativeLayout>(R.id.toolbar_filter)
                            .visibility = View.VISIBLE
                        activity.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
                            .requestFocus()
                        activity.showSoftKeyboard(activity.findViewById(R.id.toolbar_filter_input))
                        activity.findViewById<ImageView>(R.id.toolbar_close)
                            .apply {
                                visibility = View.VISIBLE
                                setOnClickListener { restoreClose(this, activity) }
                            }
                    }
                }
            // check select
            if (activity.findViewById<LinearLayout>(R.id.select_layout) != null)
                // With no selected items, the visibility saved by leaveView decides: a saved
                // VISIBLE re-enters selection mode, and a missing key defaults to GONE. Any
                // selected item re-enters selection mode. A null adapter counts as empty.
                if (adapter?.selectedForEdit.isNullOrEmpty()) // returning to tab
                // back to go on selection mode
                    if (parentFragment?.arguments?.getInt(DELETE_STATE, View.GONE) == View.VISIBLE) applyBack()
                    else clearBack()
                // edit selected items
                else applyBack()
            // edit
            activity.findViewById<Button>(R.id.button_delete)
                ?.setOnClickListener {
                    onClickDelete()
                }
            activity.findViewById<Button>(R.id.button_select_all)
                ?.setOnClickListener { adapter?.selectAll() }
            activity.findViewById<ImageView>(R.id.button_select_close)
                ?.setOnClickListener { adapter?.clearSelected() }

            // clear title
            activity.title = ""

            // Refreshes so the list reflects the current filter, which restoreClose may have
            // cleared during the last leaveView.
            adapter?.refresh()
        } else enterEarly = true
    }

    /**
     * Undoes enterView's wiring. clearBack runs even without an activity, so no back callback from
     * this tab outlives it.
     */
    open fun leaveView() {
        val activity = activity as? MainActivity
        if (activity != null) {
            // search back
            activity.findViewById<FrameLayout>(R.id.toolbar_search_button_click)
                ?.run {
                    visibility = View.GONE
                    setOnClickListener(null)
                }
            // delete back
            activity.findViewById<LinearLayout>(R.id.select_layout)
                ?.run {
                    // Saves the bar's visibility before it is hidden, so a later enterView can
                    // restore selection mode. Without parent arguments, nothing is saved.
                    parentFragment?.arguments?.apply {
                        putInt(DELETE_STATE, visibility)
                    }
                    visibility = View.GONE
                }
            activity.findViewById<Button>(R.id.button_select_all)
                ?.setOnClickListener(null)
            activity.findViewById<Button>(R.id.button_delete)
                ?.setOnClickListener(null)
            activity.findViewById<ImageView>(R.id.button_select_close)
                ?.setOnClickListener(null)
            // Leaves the toolbar in title mode even if the filter was never opened.
            restoreClose(activity.findViewById(R.id.toolbar_close), activity)
        }
        clearBack()
    }

    /**
     * Shows the selection bar and installs a back callback that clears the adapter's selection and
     * returns true.
     */
    open fun applyBack() {
        activity?.findViewById<LinearLayout>(R.id.select_layout)
            ?.run {
                visibility = View.VISIBLE
            }
        (activity as? MainActivity)?.backCallback = {
            adapter?.clearSelected()
            true
        }
    }

    /**
     * Hides the selection bar and removes the back callback, so the activity no longer routes back
     * presses here.
     */
    open fun clearBack() {
        activity?.findViewById<LinearLayout>(R.id.select_layout)
            ?.run {
                visibility = View.GONE
            }
        (activity as? MainActivity)?.backCallback = null
    }

    fun restoreClose(close: ImageView, main: MainActivity) {
        close.visibility = View.GONE
        // Once filter mode ends, the close icon acts as a plain back press.
        close.setOnClickListener { main.onBackPressed() }
        main.hideSoftKeyboard()
        main.findViewById<LinearLayout>(R.id.toolbar_controls)
            .visibility = View.VISIBLE
        main.findViewById<TextView>(R.id.custom_toolbar_title)
            .visibility = View.VISIBLE
        main.findViewById<RelativeLayout>(R.id.toolbar_filter)
            .visibility = View.GONE
        // Emptying the text fires the watcher set in enterView, which clears any active filter and
        // refreshes the adapter.
        main.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
            ?.run { setText(null) }
    }
}
