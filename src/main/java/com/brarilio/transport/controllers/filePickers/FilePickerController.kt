/*
 * Routes named file actions coming from a transport, gating them on the external-storage read
 * permission and replying through transport.answer with an error_code map. runAction either calls
 * doAction at once or registers a one-shot receiver, asks the activity for the permission, and
 * resumes when notifyActionReceiver broadcasts the outcome. doAction dispatches to one of four
 * actions: reading a file as Base64, opening the content picker, uploading a file from app
 * storage, or uploading the log file. Both uploads go through LoaderToFileIO, and only the picker
 * action answers later instead of inside doAction.
 */
package com.brarilio.transport.controllers.filePickers

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import androidx.core.content.ContextCompat
import com.brarilio.transport.Transport
import com.brarilio.ui.MainActivity
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.simple.JSONObject

class FilePickerController(
        private val activity: MainActivity
) {

    private val ingenicoLogsPicker = IngenicoLogsPicker()
    private val filePicker = FileGetterController(activity)

    /**
     * A null data or missing key yields the name "null" through toString, which then fails to read
     * and is answered as error_code 1 by the catch.
     */
    private fun loadSpecificFile(data: JSONObject?): Map<String, Any?> {
        return try {
            val fileName = data?.get("fileName").toString()
            val baseDir = activity.filesDir.canonicalFile
            val target = File(baseDir, fileName).canonicalFile
            // Appending the separator stops a sibling directory such as files2 from passing as a
            // child of files; names with .. that leave filesDir also fail here.
            if (!target.path.startsWith(baseDir.path + File.separator))
                return mapOf("error_code" to 1, "error_text" to "Invalid file name")
            val file = target.readText().toRequestBody("text/plain".toMediaTypeOrNull())
            LoaderToFileIO.loadToFileIO(fileName, file)
        } catch (ex: Exception) {
            mapOf("error_code" to 1, "error_text" to (ex.message ?: "no msg"))
        }
    }


    /**
     * Returns 1 when filePath is missing or not a String, 2 when it cannot be read, 3 when reading
     * throws, and 0 with Base64 text, which DEFAULT wraps into lines.
     */
    private fun readSpecificFile(data: JSONObject): Pair<Int, String> {
        val filePath = data["filePath"] as? String ?: return 1 to "No file path"
        val file = File(filePath)
        if (!file.canRead()) return 2 to "File cannot be read"

        return try {
            val fileContents = file.readBytes()
            val encodedContent = Base64.encode(fileContents, Base64.DEFAULT)
            0 to String(encodedContent)
        } catch (ex: Exception) {
            3 to (ex.message ?: ex.toString())
        }
    }


    private fun doAction(action: String, data: JSONObject?, transport: Transport) {
        when (action) {
            ACTION_READ_FILE -> {
                // data!! throws when readFile arrives without data.
                val (errorCode, fileContents) = readSpecificFile(data!!)
                // The second pair value is the contents on success and the error text otherwise,
                // so the answer's key depends on the code.
                val answer = if (errorCode == 0) mapOf("error_code" to errorCode, "contents" to fileContents)
                else mapOf("error_code" to errorCode, "error_text" to fileContents)
                transport.answer(JSONObject(answer), saveCallback = false)
            }
            ACTION_GET_FILE -> filePicker.chooseFile(transport)
            ACTION_GET_SPECIFIED_FILE -> {
                val answer = loadSpecificFile(data)
                transport.answer(JSONObject(answer), saveCallback = false)
            }
            ACTION_GET_INGENICO_LOGS -> {
                val answer = ingenicoLogsPicker.getIngenicoLogs(activity)
                transport.answer(JSONObject(answer), saveCallback = false)
            }
        }
    }

    fun runAction(action: String, data: JSONObject?, transport: Transport) {
        val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE
        val result = ContextCompat.checkSelfPermission(activity, storagePermission)

        if (result != PackageManager.PERMISSION_GRANTED) {
            // Ignores broadcasts without the isGranted extra and unregisters on the first that has
            // one, then either runs the action or answers "Permission denied" with code 1.
            val filePermissionBroadcast = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent == null) return

                    if (intent.hasExtra(IS_PERMISSION_GRANTED)) {
                        activity.unregisterReceiver(this)

                        if (intent.getBooleanExtra(IS_PERMISSION_GRANTED, false))
                            doAction(action, data, transport)
                        else
                            transport.answer(JSONObject(mapOf("error_code" to 1, "error_text" to "Permission denied")), saveCallback = false)
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.registerReceiver(filePermissionBroadcast, IntentFilter(FILE_PERMISSION_FILTER), Context.RECEIVER_EXPORTED)
            } else {
                activity.registerReceiver(filePermissionBroadcast, IntentFilter(FILE_PERMISSION_FILTER))
            }

            // The receiver is registered before the permission request, so a result broadcast sent
            // right after the request still finds it.
            activity.askForPermission(storagePermission, PERMISSION_REQUEST_CODE)

        } else {
            doAction(action, data, transport)
        }
    }

    companion object {
        const val PERMISSION_REQUEST_CODE = 109
        private const val ACTION_READ_FILE = "readFile"
        private const val ACTION_GET_FILE = "pickAnyFile"
        private const val ACTION_GET_SPECIFIED_FILE = "pickSpecificFile"
        private const val ACTION_GET_INGENICO_LOGS = "getIngenicoLog"
        private const val FILE_PERMISSION_FILTER = "file_permission"
        private const val IS_PERMISSION_GRANTED = "isGranted"

        /**
         * The action names doAction handles; any other name matches no branch and produces no
         * answer.
         */
        val actions = arrayOf(ACTION_GET_FILE, ACTION_READ_FILE, ACTION_GET_SPECIFIED_FILE, ACTION_GET_INGENICO_LOGS)

        /**
         * Broadcasts the permission outcome to whatever receiver runAction left waiting.
         */
        fun notifyActionReceiver(isGranted: Boolean, activity: MainActivity) {
            val intent = Intent(FILE_PERMISSION_FILTER).putExtra(IS_PERMISSION_GRANTED, isGranted)
            activity.sendBroadcast(intent)
        }
    }
}
