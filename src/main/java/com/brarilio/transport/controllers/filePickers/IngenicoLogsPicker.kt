/*
 * Uploads the log file whose path buildLogsFilePath returns and passes back the upload's
 * error_code map.
 */
package com.brarilio.transport.controllers.filePickers

import com.brarilio.ingenico.IngenicoService
import com.brarilio.ui.MainActivity
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class IngenicoLogsPicker {

    fun getIngenicoLogs(activity: MainActivity): Map<String, Any?> {
        // Both local failures, a missing path and an unreadable file, use error_code -1, while
        // upload failures use 1.
        val filePath = IngenicoService.buildLogsFilePath(activity) ?: return mapOf("error_code" to -1, "error_text" to "Cannot get logs file path")
        val file = File(filePath)
        return if (file.canRead()) {
            // The whole file is read into memory as text before upload.
            val fileBody = file.readText().toRequestBody("text/plain".toMediaTypeOrNull())
            LoaderToFileIO.loadToFileIO(file.name, fileBody)
        } else {
            mapOf("error_code" to -1, "error_text" to "No file")
        }
    }
}
