/*
 * Writes a zip archive of one file or one folder tree, copying each file's bytes into its own
 * entry.
 */
package com.bratabex.cphone.utils

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {
    /**
     * Zips a file, or a folder with everything under it (entries named from the folder's own name
     * on), into toLocation. A read or write error is thrown to the caller.
     */
    @JvmStatic
    fun zipFileAtPath(sourcePath: String, toLocation: String) {
        // Made absolute so that parentFile exists even for a relative path such as "logs".
        val source = File(sourcePath).absoluteFile
        ZipOutputStream(FileOutputStream(toLocation)).use { zip ->
            source.walkTopDown().forEach { file ->
                val name = file.relativeTo(source.parentFile).invariantSeparatorsPath
                // In zip, a trailing slash marks a folder entry.
                zip.putNextEntry(ZipEntry(if (file.isDirectory) "$name/" else name))
                if (file.isFile) file.inputStream().use { it.copyTo(zip) }
                // Closed for folders too, even though they carry no data.
                zip.closeEntry()
            }
        }
    }
}
