/*
 * Base adapter for the main list tabs: the pager sets filter and calls refresh, and reads
 * selectedForEdit to decide whether selection mode is showing.
 */
package com.bratabex.cphone.ui.main

import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.ui.adapter.ExtendedRecyclerAdapter
import java.util.LinkedList

abstract class MainAdaptor<I, VH : RecyclerView.ViewHolder> : ExtendedRecyclerAdapter<I, VH>() {

    abstract fun refresh()
    abstract fun clearSelected()
    abstract fun selectAll()
    var filter: String? = null
    var selectedForEdit = LinkedList<Int>()
}
