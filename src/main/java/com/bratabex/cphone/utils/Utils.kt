/*
 * Shared helpers for coroutines, storage, media, dates, number checks and the registration
 * server's REST calls. Most helpers are stateless. A REST call goes from executeRegRestGet or
 * executeRegRestPost to regRestCall, which builds a client with the app's own TLS trust and
 * enqueues the request. Either statusCallback or responseCallback then turns okhttp's answer into
 * the caller's callback, on okhttp's thread.
 */
package com.bratabex.cphone.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.util.Patterns
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bratabex.cphone.BuildConfig
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.PhoneModel
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Log tag shared by the error logs below.
 */
private const val TAG = "Utils"

// Helpers that are called both as extensions (ctx.preferences()) and as plain functions
// (preferences(ctx)) are values of an extension function type, which Kotlin lets be called both ways.

//region Coroutines and threads

/** The main-thread context, also spelled ui and getUI() by callers. */
@JvmField
val UI: CoroutineContext = Dispatchers.Main
val ui: CoroutineContext get() = UI
fun getUI(): CoroutineContext = UI

/** Starts a coroutine that no scope owns, on a background pool unless a context is given. */
fun launch(context: CoroutineContext = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(context, block = block)

/**
 * The time is converted to milliseconds first, so delay(2, SECONDS) waits 2000 ms.
 */
suspend fun delay(time: Long, unit: TimeUnit) = kotlinx.coroutines.delay(unit.toMillis(time))

/**
 * Returns null if the block has not finished in time; the block is cancelled in that case.
 */
suspend fun <T> withTimeoutOrNull(time: Long, unit: TimeUnit, block: suspend CoroutineScope.() -> T): T? =
    kotlinx.coroutines.withTimeoutOrNull(unit.toMillis(time), block)

/** Waits while condition holds, checking it every step ms, for at most timeout (in unit). */
suspend fun waitForWithTimeout(step: Long, timeout: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, condition: () -> Boolean) {
    // The end time is fixed once, before the first check. With timeout 2 s and step 100 ms, the
    // condition is checked about 20 times at most.
    val end = System.currentTimeMillis() + unit.toMillis(timeout)
    // Returns as soon as the condition is false, even before the first wait. It doesn't report
    // whether time ran out, so callers check the condition again.
    while (condition() && System.currentTimeMillis() < end) kotlinx.coroutines.delay(step)
}

fun postToMainThread(block: () -> Unit) {
    // Creates a new Handler on each call. The block always runs later, in its turn on the main
    // thread, even when posted from the main thread.
    Handler(Looper.getMainLooper()).post(block)
}

//endregion
//region Context, preferences and resources

/** The app's settings file, the one CPhoneSettings keeps too. */
val preferences: Context.() -> SharedPreferences = { getSharedPreferences("CPhone", Context.MODE_PRIVATE) }

/**
 * Resolves a colour resource id for the context's theme through ContextCompat.
 */
val getColorRes: Context.(Int) -> Int = { ContextCompat.getColor(this, it) }

fun getResourceString(id: Int): String = CPhoneApp.context.getString(id)

/** A material-like colour that stays the same for the same text (and palette name). */
val getRandomMatColor: Context.(CharSequence?, String) -> Int = { text, typeColor ->
    val hue = ((typeColor + (text ?: "")).hashCode() and Int.MAX_VALUE) % 360
    Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.6f, 0.75f))
}

/**
 * Gives PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
val checkPermission: Context.(String) -> Int = { ContextCompat.checkSelfPermission(this, it) }

/** User-Agent of the app, also used in file names, so it holds no spaces or slashes. */
fun appAgent(model: PhoneModel): String =
    "Strim_${BuildConfig.VERSION_NAME}_Android${Build.VERSION.SDK_INT}_${model.activeAccount?.login ?: "none"}"

/**
 * Does nothing for a null dialog or one that is not showing.
 */
val dismissDialog: Dialog?.() -> Unit = { if (this?.isShowing == true) dismiss() }

//endregion
//region Files and storage

/** The app's folder on external storage (created when missing). */
fun getExternalKodDir(): File =
    File(Environment.getExternalStorageDirectory(), BuildConfig.ROOT_EXTERNAL_FILE).apply { mkdirs() }

/**
 * Recomputed on every read, so mkdirs runs each time. JvmName gives Java callers externalKodDir(),
 * because the getter's default JVM name would clash with the function above.
 */
val externalKodDir: File
    @JvmName("externalKodDir") get() = getExternalKodDir()

/**
 * Null when shared storage is not currently available.
 */
fun Context.getExternalDir(): File? = getExternalFilesDir(null)

/** The app's own folder in internal storage, where chat files and records are kept. */
val getInternalKodDir: Context.() -> File = { File(filesDir, BuildConfig.ROOT_EXTERNAL_FILE).apply { mkdirs() } }

/** The folder the app kept its files in before, moved into getInternalKodDir() by syncFiles. */
val getOldInternalKodDir: Context.() -> File = { getDir(BuildConfig.ROOT_EXTERNAL_FILE, Context.MODE_PRIVATE) }

/**
 * The name resolves under the internal folder. A name with slashes, such as content/5/a.jpg,
 * reaches into subfolders.
 */
val getFile: Context.(String) -> File = { File(getInternalKodDir(), it) }

/**
 * Counts only files, in every subfolder. A plain file gives its own length, and a missing path
 * gives 0.
 */
fun getSize(dir: File): Long = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }

/** Deletes what the folder holds; the folder itself stays. */
fun clearDir(dir: File) {
    // listFiles returns null for a missing folder or a plain file, and then nothing is deleted.
    dir.listFiles()?.forEach { it.deleteRecursively() }
}

fun ContentResolver.getFileName(uri: Uri): String? =
    query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        // Takes the display name from the first row. With no row, or no cursor at all, it falls
        // back to the last path segment.
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment

/** Size in bytes, or -1 when the file can't be found. */
fun getFileSize(cr: ContentResolver, uri: Uri): Long =
    if (uri.scheme == ContentResolver.SCHEME_FILE) File(uri.path ?: "").let { if (it.exists()) it.length() else -1 }
    else cr.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
        // file: URIs are measured on disk, and other URIs are asked of their provider. A null size
        // column also gives -1.
        if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else -1
    } ?: -1

/** The MIME type of a file name by its extension. */
val getMimeType: String.() -> String? = {
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(substringAfterLast('.', "").lowercase(Locale.ROOT))
}

/**
 * Lower case only, because checkFileExtensions lower-cases the file's extension before comparing.
 */
val IMAGE_FORMATS = listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
val VIDEO_FORMATS = listOf("mp4", "3gp", "webm", "mkv")

fun checkFileExtensions(file: File, extensions: List<String>): Boolean =
    file.extension.lowercase(Locale.ROOT) in extensions

/** Opens the file in an app that can show it; without one, says so on the view. */
fun viewContent(path: String, mimeType: String?, view: View?, activity: AppCompatActivity?) {
    // Without an activity nothing is opened and nothing is shown.
    activity ?: return
    // Requires a FileProvider declared with the authority APPLICATION_ID + ".provider" whose paths
    // cover the file. Otherwise getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".provider", File(path))
    // The type falls back to the one guessed from the extension, then to any type.
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType ?: path.getMimeType() ?: "*/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        // The read grant lets the receiving app open the provider URI.
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.e(TAG, e.message, e)
        // Without a view the failure is only logged.
        view?.let { Snackbar.make(it, "Нет приложения, чтобы открыть файл", Snackbar.LENGTH_LONG).show() }
    }
}

//endregion
//region Media

/** The bitmap mirrored left to right. */
val flip: Bitmap.() -> Bitmap = {
    Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { preScale(-1f, 1f) }, false)
}

/** Packs a frame type (high byte) and a frame counter (low 24 bits) into one header int. */
fun convertInfo(frametype: Int, count: Int): Int = (frametype shl 24) or (count and 0xFFFFFF)

/** The frame type and counter packed by convertInfo. */
fun Int.unConvertInfo(): Pair<Int, Int> = Pair(this ushr 24, this and 0xFFFFFF)

//endregion
//region Dates and times

private const val ISO_DATE_TIME_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"

/**
 * A new formatter is made on each call, so concurrent callers share no SimpleDateFormat. Uses the
 * device's time zone.
 */
fun Long.formatDate(): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(this))

fun Long.formatDateTime(): String = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(this))

/**
 * Locale.US keeps the digits ASCII. XXX writes Z for UTC or an offset such as +03:00.
 */
fun Long.formatISODateTimeFull(): String = SimpleDateFormat(ISO_DATE_TIME_FULL, Locale.US).format(Date(this))

/** A server date such as 2030-01-31T12:00:00.000Z or +03:00 (milliseconds and zone may be left out), or null. */
fun String.parseServerDateTimeFull(): Date? =
    listOf(ISO_DATE_TIME_FULL, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss").asSequence().mapNotNull {
        // The patterns are tried in order and the first success wins. parse accepts a matching
        // prefix, so the pattern without a zone would also match a string that has a zone and drop
        // the zone; that is why it comes last. A string without a zone is read in the device's
        // zone.
        try {
            SimpleDateFormat(it, Locale.US).parse(this)
        } catch (e: ParseException) {
            null
        }
    }.firstOrNull()

/**
 * Hours and minutes in the device's zone.
 */
fun formatTime(time: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))

/** Milliseconds as minutes and seconds, 65000 -> "01:05". */
fun formatTimeMin(ms: Long): String = String.format(Locale.ROOT, "%02d:%02d", ms / 60000, ms / 1000 % 60)

//endregion
//region Numbers, contacts and registration

/** Calls onValid with the trimmed number when it is a subscriber number other than the user's own. */
val isNumberValid: PhoneModel.(String?, Context?, (String) -> Unit) -> Unit = { number, context, onValid ->
    val n = number?.trim()
    when {
        // Accepts digits with an optional leading + and an optional @ suffix of word characters.
        // "+12345" and "123@host" pass; "12-34" fails.
        n == null || !n.matches(Regex("\\+?\\d+(@\\w+)?")) ->
            context?.let { Toast.makeText(it, "Неверный номер абонента", Toast.LENGTH_SHORT).show() }
        // The login is compared with the number as entered and also with that fixed suffix
        // appended.
        n == activeAccount?.login || "$n@xxx" == activeAccount?.login ->
            context?.let { Toast.makeText(it, "Это ваш собственный номер", Toast.LENGTH_SHORT).show() }
        else -> onValid(n)
    }
}

/**
 * Uses the platform's loose phone pattern, which also accepts separators such as spaces and
 * dashes.
 */
fun String.isPhoneValid(): Boolean = Patterns.PHONE.matcher(this).matches()

/** The contact as the user record the server and other clients understand. */
val dtoFromContact: CPContact.() -> UserDto = {
    val contact = this
    UserDto().apply {
        // The contact's number becomes the user name.
        userName = contact.number
        firstName = contact.name
        lastName = contact.surname
        phone = contact.phone
        email = contact.email
        publicKey = contact.publicKey
    }
}

/** The search clause as user records store it: trimmed, an e-mail in lower case, a phone without separators. */
fun prepareClause(clause: String?): Ref.ObjectRef<String?> = Ref.ObjectRef<String?>().apply {
    element = clause?.trim()?.let { if (it.contains('@')) it.lowercase(Locale.ROOT) else it.replace(Regex("[\\s()-]"), "") }
}

/** The query of an invitation link in the clipboard, or null when it holds none. */
fun ClipboardManager?.getClipQuery(): String? =
    this?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()?.trim()
        ?.let { Uri.parse(it) }?.takeIf { it.path?.contains("registration") == true }?.query

/**
 * Content type of every POST body, which is the Gson JSON of the request object.
 */
private val JSON = MediaType.parse("application/json; charset=utf-8")

private fun regRestCall(activity: Activity, path: String, body: Any?, callback: Callback) {
    // Built on every call from the certificate asset. A missing or broken asset throws here, on
    // the caller's thread, before any request is sent.
    val ssl = SSLFactory(activity)
    val client = OkHttpClient.Builder().sslSocketFactory(ssl.getAssertSocketFactory(), ssl.trustManager)
        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    // The URL is joined as REG_SERVER:REG_SERVER_PORT/api/API_VERSION/path, so path takes no
    // leading slash.
    val url = BuildConfig.REG_SERVER + ":" + BuildConfig.REG_SERVER_PORT + "/api/" + BuildConfig.API_VERSION + "/" + path
    val request = Request.Builder().url(url)
        .apply { if (body != null) post(RequestBody.create(JSON, Gson().toJson(body))) }.build()
    // enqueue returns at once. The callbacks run on okhttp's worker threads, not on the main
    // thread.
    client.newCall(request).enqueue(callback)
}

/** Status code and body; a request that failed before any answer gives -1 and null. */
private fun statusCallback(callback: (Int, String?) -> Unit) = object : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e(TAG, e.message, e)
        // -1 is never an HTTP status, so callers can tell a request that got no answer from an
        // error response.
        callback(-1, null)
    }

    // use closes the response after the body has been read into a string. A missing body gives
    // null.
    override fun onResponse(call: Call, response: Response) = response.use { callback(it.code(), it.body()?.string()) }
}

/** The response, or the exception when there is none. */
@Suppress("UNCHECKED_CAST")
private fun <T : Response?> responseCallback(callback: (T, Exception?) -> Unit) = object : Callback {
    // The bound of T allows null, so the cast is legal.
    override fun onFailure(call: Call, e: IOException) = callback(null as T, e)
    // The response is closed as soon as the callback returns, so the callback must read the body
    // before it returns.
    override fun onResponse(call: Call, response: Response) = response.use { callback(it as T, null) }
}

// Each helper takes either callback form. The okhttp form has a type parameter only so that a
// lambda without parameter types picks the (statusCode, body) form.
fun executeRegRestGet(activity: Activity, path: String, callback: (Int, String?) -> Unit) =
    regRestCall(activity, path, null, statusCallback(callback))

/**
 * The JvmName keeps the two JVM methods apart: both overloads erase to the same (Activity, String,
 * Function2) signature.
 */
@JvmName("executeRegRestGetResponse")
fun <T : Response?> executeRegRestGet(activity: Activity, path: String, callback: (T, Exception?) -> Unit) =
    regRestCall(activity, path, null, responseCallback(callback))

/**
 * A POST whose body is the request object as JSON, reported in the (statusCode, body) form.
 */
fun executeRegRestPost(activity: Activity, path: String, request: Any, callback: (Int, String?) -> Unit) =
    regRestCall(activity, path, request, statusCallback(callback))

/**
 * Same POST, reported in the okhttp form. It needs its own JvmName for the same erasure reason.
 */
@JvmName("executeRegRestPostResponse")
fun <T : Response?> executeRegRestPost(activity: Activity, path: String, request: Any, callback: (T, Exception?) -> Unit) =
    regRestCall(activity, path, request, responseCallback(callback))

//endregion
