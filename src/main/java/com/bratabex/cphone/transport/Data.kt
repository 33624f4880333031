package com.bratabex.cphone.transport

import android.content.Context
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.bratabex.cphone.R
import com.bratabex.cphone.data.KeysRepository
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import org.jetbrains.anko.runOnUiThread

/**
 * Tag shared by every log call in this file.
 */
private const val TAG = "Data.kt"

/**
 * Set only by initKeyData; getRepo fails until that has run.
 */
private var pRepo: KeysRepository? = null

/**
 * хранилище загруженных ключей
 *
 * key - id абонента, value - ключ
 */
val publicKeys = mutableMapOf<String, PublicKey>()

/**
 * Private keys loaded from the repository, keyed by subscriber id like publicKeys.
 */
val privateKeys = mutableMapOf<String, PrivateKey>()

fun getRepo(): KeysRepository {
    // Throws NullPointerException if initKeyData has not been called yet.
    return pRepo!!
}

/**
 * преобразования раскодорованого массива байт
 * в открытый ключ шифрования - PublicKey
 */
fun debasePublicKey(base64PublicKey: String): PublicKey? {
    var publicKey: PublicKey? = null
    try {
        // Base64.DEFAULT accepts the line breaks that encodeToString with DEFAULT inserts, so
        // stored keys round-trip.
        val publicBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(publicBytes)
        val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")

        publicKey = keyFactory.generatePublic(keySpec)
    } catch (e: Throwable) {
        Log.e(TAG, e.message, e)
    }
    return publicKey
}

/**
 * @return - ключ закодированный base64
 */
fun base64PublicKey(publicKey: PublicKey): String? {
    var base64PublicKey: String? = null
    try {
        //кодируем ключ в массив байт и представляем этот массив байт как строку в кодироваке base64 (печатаемые символы)
        base64PublicKey = Base64.encodeToString(publicKey.encoded, Base64.DEFAULT)
    } catch (e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    return base64PublicKey
}

/**
 * @return - ключ закодированный base64
 */
fun base64PrivateKey(privateKey: PrivateKey): String? {
    var base64PrivateKey: String? = null
    try {
        //кодируем ключ в массив байт и представляем этот массив байт как строку в кодироваке base64 (печатаемые символы)
        base64PrivateKey = Base64.encodeToString(privateKey.encoded, Base64.DEFAULT)
    } catch (e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    return base64PrivateKey
}

/**
 * загрузка ключей из хранилища для дальнейшей их расшифровки
 *
 */
fun initKeyData(context: Context, repo: KeysRepository) {
    pRepo = repo
    // Public keys are only loaded when the repository reports it is not empty; private keys below
    // are loaded regardless.
    if (!repo.isEmpty()) {
        val errorList = mutableListOf<com.bratabex.cphone.entity.PublicKey>()
        repo.getPublicKeys().forEach { publicKey ->
            val key = debasePublicKey(publicKey.key)
            if (key != null) {
                // A later entry for the same subscriber overwrites the earlier one.
                publicKeys[publicKey.user] = key
            } else {
                Log.e(TAG, "Не могу расшифровать публичный ключ для абонента ${publicKey.user}")
                // Failed keys are only counted to decide on one toast; they stay in the
                // repository.
                errorList.add(publicKey)
            }
        }

        if (errorList.isNotEmpty()) {
            Toast.makeText(context, R.string.key_import_error, Toast.LENGTH_SHORT).show()
        }
    }

    // Must run on the main thread because it may show a toast.
    val errorList = mutableListOf<com.bratabex.cphone.entity.PrivateKey>()
    repo.getPrivateKeys().forEach { privateKey ->
        val key = debasePrivateKey(privateKey.key)
        if (key != null) {
            privateKeys[privateKey.user] = key
        } else {
            Log.e(TAG, "Не могу расшифровать приватный ключ для абонента ${privateKey.user}")
            errorList.add(privateKey)
        }
    }
    if (errorList.isNotEmpty()) {
        Toast.makeText(context, R.string.key_import_error, Toast.LENGTH_SHORT).show()
    }
}

fun hasPublicKays(): Boolean {
    // Checks the repository, not the in-memory map, so keys that failed to decode still count.
    return getRepo().getPublicKeys().isNotEmpty()
}

fun importPublicKey(user: String?, key: String?) {
    // Blank user or key is ignored silently, with nothing stored.
    if (user.isNullOrBlank() || key.isNullOrBlank()) {
        //нет данных
        return
    }
    val publicKey = debasePublicKey(key)
    if (publicKey != null) {
        // The raw base64 text, not the decoded key, is what gets persisted.
        publicKeys[user] = publicKey
        getRepo().setPublicKey(com.bratabex.cphone.entity.PublicKey(user, key))
    }
}

fun importPublicKeys(context: Context, clearKeys: Boolean = false) {
    val keyMap = loadPublicKeys(context)
    if (keyMap == null) {
        Toast.makeText(context, R.string.key_import_error, Toast.LENGTH_SHORT).show()
        return
    }
    // An empty folder scan is reported the same way as a failed scan.
    if (keyMap.isEmpty()) {
        Toast.makeText(context, R.string.key_import_error, Toast.LENGTH_SHORT).show()
        Log.e(TAG, "Нет ключей")
        return
    }

    val errorList = mutableListOf<Pair<String, Throwable>>()
    // With clearKeys the in-memory map is wiped before import; the repository is only touched
    // after.
    if (clearKeys) {
        publicKeys.clear()
    }
    keyMap.forEach { pair ->
        try {
            val key = debasePublicKey(pair.second)
            if (key != null) {
                publicKeys[pair.first] = key
            } else {
                errorList.add(
                    Pair(
                        pair.first,
                        Exception("Не могу расшифровать публичный ключ для абонента ${pair.first}")
                    )
                )
            }
        } catch (e: Throwable) {
            // One bad file is recorded and skipped so the rest of the import continues.
            errorList.add(Pair(pair.first, e))
        }
    }
    if (errorList.isNotEmpty()) {
        errorList.forEach {
            Log.d(TAG, "errorKey:${it.first} err:${it.second.message}")
        }
    }

    // The whole scanned list, including keys that failed to decode, is saved once any key is in
    // memory.
    if(publicKeys.isNotEmpty()) {
        getRepo().setPublicKeys(keyMap)
    }else{
        // If nothing decoded, the map is rebuilt from the repository so earlier keys come back.
        initKeyData(context, getRepo())
    }
}

/**
 * преобразования раскодорованого массива байт
 * в закрытый ключ шифрования - PrivateKey
 */
fun debasePrivateKey(base64PrivateKey: String): PrivateKey? {
    var privateKey: PrivateKey? = null
    try {
        val privatBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT)
        val factory = KeyFactory.getInstance("RSA")
        val ks = PKCS8EncodedKeySpec(privatBytes)
        privateKey = factory.generatePrivate(ks)
    } catch (e: Throwable) {
        Log.e(TAG, e.message, e)
    }
    return privateKey
}

/**
 * Ищем и читаем в памяти телефона файлы вида XXX@xxx лежащие на телефона в каталоге *\/strim/keys
 *
 * @return Массив с идентификаторами абонентами и ключами
 */
fun loadPublicKeys(context: Context): List<Pair<String, String>>? {
    // Files from every storage root are collected; the same name on two roots gives two entries.
    val result = mutableListOf<Pair<String, String>>()
    try {
        val paths = getRootPaths(context)
        paths.forEach { root ->
            val keyDirPath = "$root/strim/keys/"
            // Only names ending in "@xxx", case-insensitive, are read; listFiles is null when the
            // folder is missing.
            File(keyDirPath).listFiles { _, name ->
                name.endsWith("@xxx", true)
            }?.forEach { keyFile ->
                val contentKey = readFile(context, keyFile)
                result.add(Pair(keyFile.name, contentKey))
            }
        }
        return result
    } catch (e: Throwable) {
        // Any read error drops the whole result, returning null rather than a partial list.
        Log.e(TAG, e.message, e)
        return null
    }
}

/**
 * Выдает список потенциальных папок - хранилищ для ключей
 *
 * Получение пути к корням носителей, на которых лежат файлы приложения
 */
private fun getRootPaths(context: Context): MutableList<String> {
    return context.getExternalFilesDirs(null).filterNotNull().map {
        val aPath = it.absolutePath
        //убираем все начиная с /Android/data, чтобы получить путь к корню носителя
        aPath.substringBefore("/Android/data/")
    }.toMutableList()
}

/**
 * чтение содержимого файла в строку
 * @param keyFile - файл
 *
 * @return строка из первой строки посчитанная из файла
 */
private fun readFile(context: Context, keyFile: File): String {
    var result = ""
    BufferedReader(FileReader(keyFile)).use {
        // Only the first line is kept, so each key must be stored on one line; readLine on an
        // empty file yields null.
        result = it.readLine() ?: ""
    }
    return result
}

/**
 * импортируем приватный ключ для абонента
 */
fun importPrivateKey(context: Context, user: String, key: String?, result: (Boolean) -> Unit) {
    // Missing key file is reported by a toast only; result is not called.
    if (key == null) {
        context.runOnUiThread {
            Toast.makeText(context, R.string.private_key_not_found, Toast.LENGTH_SHORT).show()
        }
        return
    }
    val loadedPrivatKey = debasePrivateKey(key)
    if (loadedPrivatKey == null) {
        context.runOnUiThread {
            Toast.makeText(context, R.string.key_error, Toast.LENGTH_SHORT).show()
        }
        return
    }

    val currentUserKey = privateKeys[user]
    // Same key already loaded: nothing to do, result(false).
    if (currentUserKey == loadedPrivatKey) {
        //не откуда импортировать, текущий повторно читать не смысла
        result(false)
        return
    }

    // The in-memory key is replaced before the repository is compared, so memory is updated even
    // when the database already matches.
    privateKeys[user] = loadedPrivatKey
    val keyFromDB = getRepo().getPrivateKey(user)
    // Compared as raw base64 text, so a different encoding of the same key is treated as
    // different.
    if (keyFromDB?.key == key) {
        result(false)
        //в БД правильный ключ
        return
    }
    //в репозитарии сохранён не актуальный (возможно другой) ключ
    if (keyFromDB != null) {
        getRepo().deletePrivateKey(keyFromDB)
    }
    // Old entry is deleted first so only one stored private key per user remains.
    getRepo().setPrivateKey(user, key)
    result(true)
}

fun importPrivateKey(context: Context, user: String?, result: (Boolean) -> Unit) {
    if (user != null) {
        // User must be digits, "@", then word characters, for example "1234@xxx".
        val isMail = Regex("^\\d+@\\w+\$").matches(user)
        if (isMail) {
            importPrivateKey(context, user, loadPrivateKey(context, user), result)
            return
        }
    }
    // Reached for a null user or one not matching the format.
    throw Exception("Имя пользователя должно быть в формате \"1234@xxx\"")
}

/**
 * Ищем и читаем в памяти телефона файл с именем равным имени пользователя лежащие на телефона в каталоге *\/strim
 *
 * имя абонента в формате 1234@uuu
 *
 * @return Строка с ключём
 */
fun loadPrivateKey(context: Context, user: String): String? {
    try {
        val paths = getRootPaths(context)
        paths.forEach { root ->
            val contentPath = "$root/strim/$user"
            val keyFile = File(contentPath)
            if (keyFile.exists()) {
                // The first storage root that has the file wins; other roots are not checked.
                return readFile(context, keyFile)
            }
        }

        return null
    } catch (e: Throwable) {
        Log.e(TAG, e.message, e)
        return null
    }
}
