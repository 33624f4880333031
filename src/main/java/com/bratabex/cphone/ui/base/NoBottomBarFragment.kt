/*
 * Hides the host MainActivity's bottom bar and swaps its toolbar while the fragment is started,
 * then restores both on stop. Subclasses set useTitleOnlyToolbar before onStart to get the
 * title-only toolbar instead of the back toolbar.
 */
package com.bratabex.cphone.ui.base

import com.bratabex.cphone.ui.MainActivity
import dagger.android.support.DaggerFragment

open class NoBottomBarFragment : DaggerFragment() {

    private var bottomBarOnOld: Boolean = false

    protected var useTitleOnlyToolbar: Boolean = false

    override fun onStart() {
        super.onStart()
        activity.let { activity ->
            if (activity is MainActivity) {
                if (useTitleOnlyToolbar) {
                    activity.setupToolbarTitleOnly()
                } else {
                    activity.setupBackToolbar()
                }

                // Saved so that onStop can put back whatever state the bar had, rather than always
                // turning it on.
                bottomBarOnOld = activity.bottomBarOn
                activity.bottomBarOn = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        activity.let { activity ->
            if (activity is MainActivity) {
                activity.bottomBarOn = bottomBarOnOld
                activity.restoreToolbar()
            }
        }

        activity?.title = ""
    }
}
