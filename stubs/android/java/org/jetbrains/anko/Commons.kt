// Stand-in for Anko's anko-commons (org.jetbrains.anko), which no registry serves: only the members the
// app calls, written from its callers: logging through android.util.Log, alerts as android.app.AlertDialog,
// progress dialogs, work on a background thread with its UI part on the main looper, dip and a few view
// properties.
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Logging mix-in: the tag is the class's simple name. */
interface AnkoLogger {
    /**
     * The whole simple name is the tag here, whereas Anko cuts a name longer than 23 characters to
     * its first 23.
     */
    val loggerTag: String get() = javaClass.simpleName
}

fun AnkoLogger(tag: String): AnkoLogger = object : AnkoLogger {
    override val loggerTag = tag
}

/**
 * These log at every level, whereas Anko first asks Log.isLoggable about the tag.
 */
fun AnkoLogger.info(message: Any?, thr: Throwable? = null) { Log.i(loggerTag, message.toString(), thr) }
fun AnkoLogger.warn(message: Any?, thr: Throwable? = null) { Log.w(loggerTag, message.toString(), thr) }
fun AnkoLogger.error(message: Any?, thr: Throwable? = null) { Log.e(loggerTag, message.toString(), thr) }

/** Dialog builder over android.app.AlertDialog.Builder; the app sets its parts in property and setter form. */
class AlertBuilder<out D : DialogInterface>(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    var titleResource: Int = 0
        set(value) { field = value; builder.setTitle(value) }
    var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    var messageResource: Int = 0
        set(value) { field = value; builder.setMessage(value) }
    var customView: View? = null
        set(value) { field = value; builder.setView(value) }
    var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    @JvmName("title") fun setTitle(title: CharSequence) { this.title = title }
    @JvmName("titleResource") fun setTitleResource(titleResource: Int) { this.titleResource = titleResource }
    @JvmName("messageText") fun setMessage(message: CharSequence) { this.message = message }
    @JvmName("messageResource") fun setMessageResource(messageResource: Int) { this.messageResource = messageResource }
    @JvmName("customView") fun setCustomView(customView: View) { this.customView = customView }
    @JvmName("cancelable") fun setCancelable(cancelable: Boolean) { isCancelable = cancelable }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }
    fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }
    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    /** Creates the dialog and shows it. */
    @Suppress("UNCHECKED_CAST")
    fun show(): D = builder.create().apply { show() } as D
}

/** A dialog builder set up by init; shown only through show(). */
fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply {
        if (title != null) this.title = title
        this.message = message
        init?.invoke(this)
    }

/** An indeterminate progress dialog, shown once init has run. */
fun Context.indeterminateProgressDialog(message: Int? = null, title: Int? = null,
                                        init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    indeterminateProgressDialog(message?.let { getString(it) }, title?.let { getString(it) }, init)

fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null,
                                        init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        if (message != null) setMessage(message)
        if (title != null) setTitle(title)
        init?.invoke(this)
        if (!isShowing) show()
    }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun onMainThread(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post(f)
}

/** Runs f on the main thread: at once when called there, else posted to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) = onMainThread { f() }

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Tasks share a cached pool of daemon threads with no bound on their number, whereas Anko uses a
 * fixed pool of twice the processor count; a failure goes to Log.e rather than to printStackTrace.
 */
private val backgroundExecutor = Executors.newCachedThreadPool { r -> Thread(r, "doAsync").apply { isDaemon = true } }

/** Runs task on a background thread; a failure is logged. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            Log.e("doAsync", thr.message, thr)
        }
    }
}

/** Runs f with the receiver of doAsync on the main thread, unless that receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    onMainThread { f(ref) }
    return true
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

/**
 * Reading gives a ColorDrawable background's color, or 0 for any other background or none, whereas
 * Anko's getter throws.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("write only")
    set(value) = setBackgroundColor(context.getColor(value))

/**
 * This getter reads the left padding and verticalPadding's getter reads the top padding, whereas
 * Anko's getters throw.
 */
var View.horizontalPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var TextView.singleLine: Boolean
    get() = maxLines == 1
    set(value) = setSingleLine(value)
