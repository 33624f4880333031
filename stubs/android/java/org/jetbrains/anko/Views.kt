// Stand-in for Anko's view DSL (anko-sdk23, org.jetbrains.anko), which no registry serves: only what the
// app builds inside an alert's customView { }: a vertical LinearLayout, an EditText and a ListView.
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

/** Builds the dialog's custom view with the view DSL. */
fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    // The DSL's views go into a FrameLayout that becomes the dialog's view, whereas Anko uses the
    // single top view the DSL builds.
    customView = FrameLayout(ctx).apply(dsl)
}

private fun <V : View> ViewManager.add(view: V, init: V.() -> Unit): V {
    view.init()
    addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return view
}

private val ViewManager.ctx get() = (this as View).context

fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
    add(LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }, init)

fun ViewManager.editText(init: EditText.() -> Unit): EditText = add(EditText(ctx), init)

fun ViewManager.listView(init: ListView.() -> Unit): ListView = add(ListView(ctx), init)
