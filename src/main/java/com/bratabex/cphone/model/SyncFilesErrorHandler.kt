/*
 * An onError handler for Kotlin's recursive file copy that skips every file failing with
 * IOException.
 */
package com.bratabex.cphone.model

import java.io.File
import java.io.IOException
import kotlin.io.OnErrorAction

internal object SyncFilesErrorHandler : (File, IOException) -> OnErrorAction {
    override fun invoke(file: File, ioException: IOException): OnErrorAction {
        return OnErrorAction.SKIP
    }
}
