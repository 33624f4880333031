/*
 * A RecyclerView that installs a vertical LinearLayoutManager when the layout attributes gave it
 * none, and makes its save and restore of state public so that other code can call them directly.
 */
package com.bratabex.cphone.ui.view

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with a vertical list layout unless the layout names another, and its scroll state
 * open to the pages that keep it across their views (in the parent fragment's arguments).
 */
class AdvancedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    init {
        // The superclass constructor has already applied any layoutManager attribute from XML, so
        // only a missing manager is replaced.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    }

    /**
     * Only the visibility changes. The saved state is RecyclerView's own.
     */
    public override fun onSaveInstanceState(): Parcelable? = super.onSaveInstanceState()

    public override fun onRestoreInstanceState(state: Parcelable?) = super.onRestoreInstanceState(state)
}
