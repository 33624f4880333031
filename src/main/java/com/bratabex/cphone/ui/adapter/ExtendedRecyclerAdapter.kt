/*
 * Keeps the adapter's list and the RecyclerView in step by pairing each list change with the
 * matching notify call, so rows animate instead of being redrawn. changeTo turns the current list
 * into a new one in three passes: removals, then additions, then moves, with items matched by
 * equals. Every change runs under one lock, and JVM monitors are reentrant, so the nested
 * synchronized blocks do not deadlock.
 */
package com.bratabex.cphone.ui.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Extension of RecyclerView.Adapter with added functionality to make RecyclerView more flexible.
 */
abstract class ExtendedRecyclerAdapter<I, VH : RecyclerView.ViewHolder>
    : RecyclerView.Adapter<VH>() {
    protected val lock = Any()

    var items: MutableList<I> = ArrayList()

    /**
     * Example: going from [A,B,C] to [C,A,D] first removes B, giving [A,C]. It then appends D,
     * giving [A,C,D], and finally moves A from index 0 to 1, giving [C,A,D].
     */
    fun changeTo(items: List<I>) {
        synchronized(lock) {
            applyAndAnimateRemovals(items)
            applyAndAnimateAdditions(items)
            applyAndAnimateMovedItems(items)
        }
    }

    private fun applyAndAnimateRemovals(newItems: List<I>) {
        synchronized(lock) {
            // Walks backward so that removing an item never shifts the indices still to be
            // checked.
            for (i in items.size - 1 downTo 0) {
                if (!newItems.contains(items[i])) {
                    removeItem(i)
                }
            }
        }
    }

    private fun applyAndAnimateAdditions(newItems: List<I>) {
        synchronized(lock) {
            for (i in newItems.indices) {
                val model = newItems[i]
                if (!items.contains(model)) {
                    if (items.size > i) {
                        addItem(i, model)
                    } else {
                        addItem(model)
                    }
                }
            }
        }
    }

    private fun applyAndAnimateMovedItems(newItems: List<I>) {
        synchronized(lock) {
            // indexOf finds only the first equal item, so when there are duplicates the moves
            // follow the first copy.
            for (toPosition in newItems.size - 1 downTo 0) {
                val model = newItems[toPosition]
                val fromPosition = items.indexOf(model)
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    if (items.size > toPosition) {
                        moveItem(fromPosition, toPosition)
                    } else {
                        moveItem(fromPosition, items.size - 1)
                    }
                }
            }
        }
    }

    fun addItems(items: List<I>) {
        addItems(items, true)
    }

    /**
     * With notify false, no notify call is made, so the caller must refresh the view itself.
     */
    fun addItems(items: List<I>, notify: Boolean) {
        synchronized(lock) {
            if (notify) {
                for (item in items) {
                    addItem(item)
                }
            } else {
                this.items.addAll(items)
            }
        }
    }

    fun addItem(item: I) {
        synchronized(lock) {
            items.add(item)
            notifyItemInserted(items.size - 1)
        }
    }

    fun addItem(position: Int, item: I) {
        synchronized(lock) {
            items.add(position, item)
            notifyItemInserted(position)
        }
    }

    fun removeItem(position: Int): I {
        synchronized(lock) {
            val item = items.removeAt(position)
            notifyItemRemoved(position)
            return item
        }
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        synchronized(lock) {
            // toPosition is the final index, counted after the removal; for example, moving
            // [A,B,C] from 0 to 2 gives [B,C,A].
            val item = items.removeAt(fromPosition)
            items.add(toPosition, item)
            notifyItemMoved(fromPosition, toPosition)
        }
    }
}
