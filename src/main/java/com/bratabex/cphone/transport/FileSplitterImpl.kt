/*
 * Serves a content Uri as fixed-size numbered parts through the FileSplitter interface, so a
 * sender can ask for any part by index. getPartsCount and getPartOffset work out the layout from
 * the declared size and PART_SIZE. getPartContent reopens the stream on each call, skips to that
 * offset and fills a buffer of that part's length. The chain id is made once on first use and then
 * reused.
 */
package com.bratabex.cphone.transport

import android.content.ContentResolver
import android.net.Uri
import ru.teltanex.cphone.appclient.FileSplitter
import ru.teltanex.cphone.appclient.messages.DataType
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.min

class FileSplitterImpl(
    private val fileUri: Uri,
    val contentResolver: ContentResolver,
    val size: Long,
    val name: String,
    val dataType: DataType,
    val mimeType: String?
) : FileSplitter {

    companion object {
        /**
         * Equals 126976 bytes; a 300000-byte file gives ceil(2.36) = 3 parts, the last at offset
         * 253952 holding 46048 bytes.
         */
        const val PART_SIZE = 128 * 992
    }

    private var id: String? = null

    /**
     * Makes a random UUID on the first call and caches it in id, so later calls return the same
     * value until setChainId replaces it.
     */
    override fun getChainId(): String {
            var localId = id
            if (localId == null) {
                localId = UUID.randomUUID().toString()
                id = localId
            }
            return localId
        }

    fun setChainId(id: String) {
        this.id = id
    }

    override fun getFileSize(): Long {
        return size
    }

    override fun getFileName(): String {
        return name
    }

    override fun getPartContent(partIndex: Int): ByteArray {
        // Bytes left after this part's offset, capped at PART_SIZE, so only the last part is
        // shorter.
        val partContentSize = min(PART_SIZE, (size - getPartOffset(partIndex)).toInt())
        val content = ByteArray(partContentSize)

        // If openInputStream returns null, the zero-filled buffer is returned as is.
        contentResolver.openInputStream(fileUri)?.use {
            var toSkip = getPartOffset(partIndex)
            while (toSkip > 0) {
                // skip may return 0 before the end, so reading one byte tells end of stream (stop)
                // from progress (count it as skipped).
                val skipped = it.skip(toSkip)
                if (skipped > 0) {
                    toSkip -= skipped
                } else if (it.read() < 0) {
                    break
                } else {
                    toSkip--
                }
            }
            var readTotal = 0
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends; bytes not reached stay zero.
            while (readTotal < content.size) {
                val n = it.read(content, readTotal, content.size - readTotal)
                if (n < 0) break
                readTotal += n
            }
        }

        return content
    }

    override fun getPartsCount(): Int {
        return ceil(size.toDouble() / PART_SIZE).toInt()
    }

    override fun getPartOffset(partIndex: Int): Long {
        // Multiplication is done in Long.
        return partIndex.toLong() * PART_SIZE
    }
}
