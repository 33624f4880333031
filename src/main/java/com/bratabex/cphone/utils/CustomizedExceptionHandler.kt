/*
 * On an uncaught exception, renders the stack trace to text. If checkPermission returns 0, the
 * value of PackageManager.PERMISSION_GRANTED, for external storage writes, the trace goes to a
 * timestamped file under a Crash_Reports folder; otherwise it is shown in a toast. Both paths then
 * hand the exception to the handler that was the default when this instance was built.
 */
package com.bratabex.cphone.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CustomizedExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {

    private val TAG = "ExceptionHandler"
    private val defaultUEH: Thread.UncaughtExceptionHandler

    companion object {
        const val CRASH_REPORTS = "Crash_Reports"
    }

    init {
        // This is read at construction, before this instance can be installed as the default, so
        // the final call chains to the earlier handler.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler()
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val arr = StringWriter()
            val printWriter = PrintWriter(arr)
            e.printStackTrace(printWriter)
            var trace = arr.toString()
            printWriter.close()
            if (checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                writeToFile(trace)
            } else {
                val toast = Toast.makeText(context, "Нет резрешения писать в лог, ошибка:$trace", Toast.LENGTH_SHORT)
                toast.show()
            }
        } catch (ex: Throwable) {
            Log.e(TAG, ex.message)
            val toast = Toast.makeText(context, ex.message ?: ex.toString(), Toast.LENGTH_SHORT)
            toast.show()
        }
        this.defaultUEH.uncaughtException(t, e)
    }
    private fun writeToFile(currentStacktrace: String) {

        val folder = File(externalKodDir, CRASH_REPORTS)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // mkdirs can fail without throwing, so existence is checked again, and the throw here is
        // caught in uncaughtException.
        if (!folder.exists()) {
            throw Exception("Cant create crash report dir")
        }

        // The name has one-second resolution, so two crashes in the same second write the same
        // file, and FileWriter replaces its contents.
        val fileName_538 = "stacktrace_538_" + SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date()) + ".txt"

        val fileDVR = File(folder, fileName_538)
        val fw = FileWriter(fileDVR)
        fw.append(currentStacktrace)
        fw.flush()
        fw.close()
    }
}
