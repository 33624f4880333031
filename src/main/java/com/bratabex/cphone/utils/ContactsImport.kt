/*
 * Copies device contacts into the repository. Inside launch, importContacts reads the stored
 * contacts and gets a number-to-name map from fetchContacts. It saves a CPContact for each number
 * not already stored, then reports the count, or the error, on the UI thread. Stored numbers carry
 * an "@xxx" suffix, which is stripped for matching and added again on save.
 */
package com.bratabex.cphone.utils

import android.content.Context
import android.provider.ContactsContract
import com.bratabex.cphone.data.Repository
import com.bratabex.cphone.entity.CPContact
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.runOnUiThread

object ContactsImport : AnkoLogger {
    fun importContacts(context: Context
                       , repository: Repository
                       , success: ((String) -> Unit)? = null
                       , errorCallback: ((Throwable) -> Unit)? = null) {
        launch {
            try {
                val contacts = repository.getContacts()

                val imported = context.fetchContacts()

                var imports = 0
                for (item in imported) {
                    // Linear scan per device number, so the cost grows as stored contacts times
                    // device numbers.
                    val exist = contacts.firstOrNull {
                        val phone = it.number?.removeSuffix("@xxx")
                        phone == item.key
                    }
                    if (exist == null) {
                        val cphone = CPContact()
                        // The name is split at the first space, so "A B C" gives name "A" and
                        // surname "B C".
                        if (item.value.contains(" ")) {
                            cphone.name = item.value.substringBefore(" ")
                            cphone.surname = item.value.substringAfter(" ")
                        } else {
                            cphone.name = item.value
                            cphone.surname = ""
                        }
                        cphone.number = item.key + "@xxx"
                        repository.setContact(cphone)
                        imports ++
                    }
                }
                // Callbacks are optional, and the count is passed as a string, for example "0"
                // when every number already exists.
                context.runOnUiThread {
                    success?.invoke(imports.toString())
                }
            } catch (e: Throwable) {
                // Any failure, including one from the repository, is logged and then handed to
                // errorCallback on the UI thread, and the saves made before it stay in place.
                error(e.message, e)
                context.runOnUiThread {
                    errorCallback?.invoke(e)
                }
            }
        }
    }

    /**
     * Returns an empty map when the query gives a null or empty cursor. Numbers are keys with
     * dashes removed, so two contacts sharing a number keep the last name read.
     */
    fun Context.fetchContacts(): Map<String, String> {
        val names = mutableMapOf<String, String>()
        val cr = this.contentResolver

        val cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                // Phone rows are queried only for contacts whose HAS_PHONE_NUMBER is above 0.
                if (Integer.parseInt(cursor.getString(
                                cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    val pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id), null)
                    while (pCur != null && pCur.moveToNext()) {
                        try {
                            val phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    .replace("-", "")
                            // Skipping inside the try still moves on to the next phone row,
                            // because the while condition advances the cursor.
                            if (name.isNullOrBlank()) continue
                            // Only numbers of 1 to 4 characters after dash removal are kept:
                            // "12-34" becomes "1234" and is kept, while "12345" is skipped.
                            if (phoneNo.length < 1 || phoneNo.length > 4) continue
                            names[phoneNo] = name
                        } catch (e: Throwable) {
                            // unreadable entries are skipped
                        }
                    }
                    pCur?.close()
                }
            }
            cursor.close()
        }

        return names
    }
}
