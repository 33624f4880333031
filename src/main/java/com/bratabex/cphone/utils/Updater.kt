/*
 * Drives in-app updates and key synchronisation over HTTPS. Every network call goes through
 * updateCallback, which runs on a single-thread pool and hands the response stream to a callback.
 * The version check compares the server build number with a fixed one, and a newer build leads to
 * an APK download that is opened through a FileProvider intent. Public keys reach both the
 * repository and the in-memory publicKeys map, either from bundled or downloaded zip archives or
 * by merging against the server's hash list. Callbacks run on the pool thread, so any UI work is
 * posted to the main thread.
 */
package com.bratabex.cphone.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bratabex.cphone.BuildConfig
import com.bratabex.cphone.R
import com.bratabex.cphone.data.KeysRepository
import com.bratabex.cphone.entity.PublicKey
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.transport.debasePublicKey
import com.bratabex.cphone.transport.importPrivateKey
import com.bratabex.cphone.transport.publicKeys
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.zip.ZipInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newFixedThreadPoolContext
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.jetbrains.anko.runOnUiThread

class Updater(val appContext: Context, val model: PhoneModel) : AnkoLogger {
    private val FILE_ASSET_PRIVATE = "private-keys.zip"
    private val FILE_ASSET_PUBLIC = "public-keys.zip"

    /**
     * Base for the build, APK and keys URLs; the methods join it with a slash and the relative
     * server paths below.
     */
    private var DOMAIN = "https://updates.example"


    /**
     * One thread, so queued downloads and key imports run strictly one after another, never in
     * parallel.
     */
    private var uploaderPool: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(1, "Uploader pool")
    private val FILE_BUILD_SERVER = "distr/build.txt"
    private val FILE_API_VERSION_SERVER = "kod/run.txt"
    private val FILE_APK_SERVER = "distr/strim.apk"
    private val FILE_KEYS_SERVER = "keys.txt"
    private val FILE_KEYS_ARCHIVE_SERVER = "keys.zip"
    /**
     * Built once from DOMAIN at construction, so later DOMAIN reassignments only affect the URLs
     * that the methods build on each call.
     */
    private val KEYS_URL = "$DOMAIN/keys/"

    /**
     * Shows the dialog first; every path below is expected to dismiss it once it finishes or
     * fails.
     */
    fun startUpdate(progressDialog: ProgressDialog, force: Boolean) {
        progressDialog.show()
        // force skips the server version check and downloads the APK straight away.
        if (force) {
            update(progressDialog)
        } else {
            checkUpdate(progressDialog) {
                if (it) {
                    update(progressDialog)
                }
            }
        }
    }

    /**
     * Toasts are posted to the UI thread because callers usually run on the uploader pool thread.
     */
    private fun toast(id: Int) {
        appContext.runOnUiThread {
            Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * downloadApk invokes the first lambda on the UI thread and the second on the pool thread, so
     * the dialog is dismissed from whichever thread finished.
     */
    private fun update(progressDialog: ProgressDialog) {
        downloadApk({
            try {
                val intent = Intent(Intent.ACTION_VIEW);
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // The authority must match the FileProvider declared for this application id;
                // otherwise getUriForFile throws, and the catch shows update_error.
                intent.setDataAndType(FileProvider.getUriForFile(appContext, BuildConfig.APPLICATION_ID + ".provider", it), getMimeType(it.name));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                appContext.startActivity(intent);
            } catch (e: Throwable) {
                error(e.message, e)
                toast(R.string.update_error)
            }
            progressDialog.dismiss()
        }, {
            error(it)
            progressDialog.dismiss()
            toast(R.string.net_error)
        })

    }

    /**
     * Reports through hasUpdate exactly once per response, with true only when the server build is
     * strictly newer; the dialog is optional so the check can run silently.
     */
    fun checkUpdate(progressDialog: ProgressDialog? = null, hasUpdate: (Boolean) -> Unit) {
        getServerBuildVersion({
            if (it.isNotEmpty()) {
                // Unparseable text becomes -1, which always counts as not newer. For example,
                // "540\n" trims to 540 > 538, so an update is reported, while "538" or "abc" is
                // not.
                val v = it.trim().toIntOrNull() ?: -1
                if (538 < v) {
                    hasUpdate.invoke(true)
                    return@getServerBuildVersion
                } else {
                    progressDialog?.dismiss()
                    progressDialog?.let { toast(R.string.update_last_version) }
                }
            } else {
                progressDialog?.dismiss()
                progressDialog?.let { toast(R.string.update_invlid_version) }
            }
            // Reached by both the "not newer" and "empty response" branches; the true case returns
            // early so hasUpdate is not called twice.
            hasUpdate.invoke(false)
        },
                {
                    error(it)
                    progressDialog?.dismiss()
                    progressDialog?.let { toast(R.string.net_error) }
                    hasUpdate.invoke(false)
                })
    }

    /**
     * Saves the response body to strim.apk in getExternalKodDir(). Write failures go to error on
     * the pool thread, while success is delivered on the UI thread.
     */
    fun downloadApk(success: (File) -> Unit, error: (Throwable) -> Unit) {
        updateCallback("$DOMAIN/$FILE_APK_SERVER", { inS ->
            val file = File(getExternalKodDir(), "strim.apk")
            // The old file is deleted first so that createNewFile returns true; a false result
            // means the file could not be created and is reported as an error.
            file.delete()
            if (file.createNewFile()) {
                try {
                    FileOutputStream(file).use {
                        inS.copyTo(it)
                    }
                    appContext.runOnUiThread {
                        success.invoke(file)
                    }
                } catch (e: Throwable) {
                    error.invoke(e)
                }
            } else
                error.invoke(Exception("Не могу создать файл"))

        }, error)
    }

    /**
     * Returns the whole response body as a string, without trimming; checkUpdate does the parsing.
     */
    fun getServerBuildVersion(success: (String) -> Unit, error: (Throwable) -> Unit) {
        updateCallback("$DOMAIN/$FILE_BUILD_SERVER", {
            success.invoke(String(it.readBytes()))
        }, error)
    }

    /**
     * Imports bundled private keys, then public keys. The public keys come from the bundled asset
     * if present and otherwise from the server's keys.zip, and success is called with an empty
     * string.
     */
    fun updateKeysFromArchive(repository: KeysRepository, success: ((String) -> Unit)? = null, errorCallback: ((Throwable) -> Unit)? = null) {
        val assets = appContext.assets.list("")
        android.util.Log.i("UTILS", "start updateKeysFromArchive")
        try {
            // Failures while importing private keys are only logged, and the public key import
            // continues regardless.
            if (assets != null && assets.contains(FILE_ASSET_PRIVATE)) {
                ZipInputStream(BufferedInputStream(appContext.assets.open(FILE_ASSET_PRIVATE))).use { zipFile ->
                    var item = zipFile.nextEntry
                    while (item != null) {
                        if (!item.isDirectory) {
                            val key = item.name
                            val value = String(zipFile.readBytes())
                            // Only entries whose name contains "@xxx" are treated as keys, with
                            // the entry name used as the user.
                            if (key.contains("@xxx")) {
                                importPrivateKey(appContext, key, value) {
                                }
                            }
                        }
                        item = zipFile.nextEntry
                    }
                }
            }
        } catch (e: Throwable) {
            error(e.message, e)

        }
        // This snapshot is taken before any import, so entries later in the same archive are
        // compared against the state before the import.
        val currentKeys = repository.getPublicKeys()
        try {
            // When the bundled public archive exists, the network is never contacted and the
            // method returns right after processing it.
            if (assets != null && assets.contains(FILE_ASSET_PUBLIC)) {
                ZipInputStream(BufferedInputStream(appContext.assets.open(FILE_ASSET_PUBLIC))).use { zipFile ->
                    evaluatePublicKeysFromZip(repository, zipFile, currentKeys)
                }
                success?.invoke("")
                return
            }
        } catch (e: Throwable) {
            error(e.message, e)
        }

        // The archive is spooled to cacheDir before being read, and the finally block removes it
        // even when parsing or database writes fail.
        updateCallback("$KEYS_URL$FILE_KEYS_ARCHIVE_SERVER", { inSKeys ->
            var file: File? = null
            try {
                file = File(appContext.cacheDir, FILE_KEYS_ARCHIVE_SERVER)
                file.delete()
                FileOutputStream(file).use {
                    inSKeys.copyTo(it)
                }
                FileInputStream(file).use { fis ->
                    ZipInputStream(BufferedInputStream(fis)).use { zipFile ->
                        evaluatePublicKeysFromZip(repository, zipFile, currentKeys)
                    }
                }
                file.delete()
                success?.invoke("")
            } catch (e: Throwable) {
                error(e.message, e)
                errorCallback?.invoke(Exception("Ошибка БД", e))
            } finally {
                file?.delete()
            }
        },
                {
                    error(it.message, it)
                    errorCallback?.invoke(Exception("Ошибка во время импорта ключей", it))
                }, true)

    }

    /**
     * Reads one zip stream once. readBytes consumes only the current entry, and nextEntry moves to
     * the next one.
     */
    private fun evaluatePublicKeysFromZip(repository: KeysRepository, zipFile: ZipInputStream, currentKeys: List<PublicKey>) {
        var item = zipFile.nextEntry
        var hashes: MutableMap<String, String>? = null
        while (item != null) {
            if (!item.isDirectory) {
                val key = item.name
                if (key.contains("@xxx")) {
                    // A user who already has a hashed key is skipped, so archive keys never
                    // overwrite keys confirmed by the hash list.
                    val existKey = currentKeys.firstOrNull { it.user == key && it.hash != null }
                    if (existKey == null) {
                        val value = String(zipFile.readBytes())
                        val publicKey = PublicKey(key, value)
                        try {
                            debasePublicKey(publicKey.key)?.let {
                                publicKeys.put(key, it)
                                repository.setPublicKey(publicKey)
                            }
                            info("$key updated")
                        } catch (e: Throwable) {
                            error("Ошибка расшифровки ключа $key")
                        }
                    }
                }
                // The hash list can appear anywhere in the archive, because hashes are applied
                // only after every entry has been read.
                if (key == FILE_KEYS_SERVER) {
                    hashes = getOpenKeyHashes(zipFile)
                }
            }
            item = zipFile.nextEntry
        }
        // Fills in hashes only for stored keys that still lack one, reloading from the repository
        // so that keys saved in this pass are included.
        if (hashes != null) {
            repository.getPublicKeys().forEach { key ->
                if (key.hash == null) {
                    key.hash = hashes[key.user]
                    repository.setPublicKey(key)
                }
            }
        }
    }

    /**
     * Parses lines of the form "hash x user". For example, "ab12 x bob@xxx" maps "bob@xxx" to
     * "ab12". Lines without exactly three space-separated fields are skipped, and a later line for
     * the same user overwrites an earlier one.
     */
    private fun getOpenKeyHashes(inS: InputStream): MutableMap<String, String> {
        val ret = LinkedHashMap<String, String>()

        String(inS.readBytes()).split("\n").forEachIndexed { index, v ->
            val strings = v.split(" ")
            if (strings.size == 3) {
                if (strings[2].endsWith("@xxx")) {
                    ret[strings[2]] = strings[0]
                }
            }
        }
        return ret
    }

    /**
     * Synchronises stored public keys with the server's hash list by downloading new or changed
     * keys, deleting users no longer listed and then reloading every key into publicKeys.
     */
    fun mergeOpenKeys(repository: KeysRepository, success: ((String) -> Unit)? = null, errorCallback: ((Throwable) -> Unit)? = null) {
        updateCallback("$KEYS_URL$FILE_KEYS_SERVER", { inS ->
            try {
                val currentKeys = repository.getPublicKeys()
                val putHashes = LinkedHashMap<String, String>()
                // Starts with every stored key; those listed with a matching hash or re-downloaded
                // are removed, leaving only users absent from the server list to delete.
                val deleteKeys = ArrayList<PublicKey>(currentKeys)
                // For example, with stored A(h1) and B(h2) and a server list of A h1 and C h3, A
                // is kept, C goes to putHashes and B remains for deletion.
                getOpenKeyHashes(inS).forEach {
                    val key = currentKeys.firstOrNull { encryptedPublicKey -> it.key == encryptedPublicKey.user }
                    if (key != null && it.value == key.hash) {
                        deleteKeys.remove(key)
                    } else {
                        putHashes[it.key] = it.value
                    }
                }
                // A changed key reuses the stored PublicKey object so the repository updates it in
                // place, while an unknown user gets a new object.
                putHashes.iterator().forEach { entry ->
                    var key: PublicKey? = deleteKeys.firstOrNull { entry.key == it.user }
                    if (key != null) {
                        deleteKeys.remove(key)
                    }
                    try {
                        getConnection("$KEYS_URL${entry.key}", true).inputStream.use {
                            val value = String(it.readBytes())
                            val publicKey = if (key != null) {
                                key.key = value
                                key
                            } else {
                                PublicKey(entry.key, value)
                            }
                            publicKey.hash = entry.value
                            repository.setPublicKey(publicKey)
                        }
                        info("${entry.key} updated")
                    } catch (e: Throwable) {
                        error(e.message, e)
                        errorCallback?.invoke(Exception("Не могу импортировать ключь ${entry.key}", e))
                        return@updateCallback
                    }
                }
                // Deletion runs only after all downloads succeed, because a failed download
                // returns out of the lambda before this point.
                deleteKeys.forEach {
                    repository.deletePublicKey(it)
                }
                // The in-memory map is refreshed from the repository. Entries whose key fails to
                // decode are logged and left unchanged in the map.
                repository.getPublicKeys().forEach {
                    val publicKey = debasePublicKey(it.key)
                    if (publicKey != null) {
                        publicKeys.put(it.user, publicKey)
                    } else {
                        error("Ошибка ключа для абонента ${it.user}")
                    }
                }

                // The count reports how many keys were new or changed, not how many the repository
                // holds.
                success?.invoke(appContext.getString(R.string.key_import_new, putHashes.size))
            } catch (e: Throwable) {
                error(e.message, e)
                errorCallback?.invoke(Exception("Ошибка БД", e))
            }
        }, {
            error(it)
            errorCallback?.invoke(Exception("Ошибка во время импорта ключей", it))
        }, true)

    }

    /**
     * Every request runs on uploaderPool. Exceptions from the connection or thrown by success
     * itself are routed to error, and the stream is closed after success returns.
     */
    private fun updateCallback(path: String, success: ((InputStream) -> Unit)?,
                               error: ((Throwable) -> Unit)?,
                               usePass: Boolean = false) {
        launch(uploaderPool) {
            try {
                val httpsURLConnection = getConnection(path, usePass)
                httpsURLConnection.setRequestProperty("User-Agent", appAgent(model))
                httpsURLConnection.inputStream.use { success?.invoke(it) }
            } catch (e: Throwable) {
                error?.invoke(e)
            }
        }
    }


    /**
     * Returns an unconnected HTTPS connection. The request is sent only when the caller reads
     * inputStream, so headers can still be added.
     */
    private fun getConnection(url: String, usePass: Boolean = false): URLConnection {
        val httpsURLConnection = URL(url).openConnection() as HttpsURLConnection
        // Timeouts are in milliseconds: 5 s to connect and 15 s between reads.
        httpsURLConnection.connectTimeout = 5000
        httpsURLConnection.readTimeout = 15000

        // A new socket factory is built on every call, from the SSLFactory helper.
        httpsURLConnection.sslSocketFactory = SSLFactory(appContext).getAssertSocketFactory()
        httpsURLConnection.hostnameVerifier = HostnameVerifier { hostname, session -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session) }

        // When usePass is set, adds a Basic Authorization header with the fixed credential string
        // Base64-encoded.
        if (usePass) {
            val bytes = Base64.encode("USER:PASSWORD_PLACEHOLDER".toByteArray(), Base64.DEFAULT)
            httpsURLConnection.setRequestProperty("Authorization", "Basic " + String(bytes))
        }
        return httpsURLConnection
    }

}
