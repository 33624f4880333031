/*
 * EditText that removes a watcher before adding it, so adding the same watcher again leaves only
 * one registration. The field watcher records the most recent one added.
 */
package com.bratabex.cphone.ui.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

class SingleWatcherEditText : EditText {
    var watcher: TextWatcher? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun addTextChangedListener(watcher: TextWatcher?) {
        // Removing first keeps the same watcher from being registered twice
        if (watcher != null) removeTextChangedListener(watcher)
        // Only the latest watcher is kept here; different watchers added earlier stay attached to
        // the view.
        this.watcher = watcher
        super.addTextChangedListener(watcher)
    }
}
