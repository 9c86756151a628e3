/*
 * Lets a transport caller pick any file through the system content picker and sends the chosen
 * path back as a JSON answer. chooseFile first registers a one-shot receiver on PICK_FILE_FILTER,
 * then launches ACTION_GET_CONTENT with PICK_FILE_REQUEST_CODE. sendAnswer broadcasts a path on
 * that same filter, and the waiting receiver turns it into the transport answer.
 */
package com.brarilio.transport.controllers.filePickers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.brarilio.transport.Transport
import com.brarilio.ui.MainActivity
import org.json.simple.JSONObject

class FileGetterController(val activity: MainActivity) {

    fun chooseFile(transport: Transport) {
        val filePickingBroadcast = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return

                // Only intents carrying the path extra count, and the receiver unregisters on the
                // first one, so each chooseFile call answers at most once.
                if (intent.hasExtra(FILE_PATH_AS_URI)) {
                    activity.unregisterReceiver(this)
                    val filePath = intent.getStringExtra(FILE_PATH_AS_URI)
                    // A null path, as from sendAnswer(null, activity), gives error_code 1 with
                    // file_path null; any non-null path gives 0.
                    val errorCode = if (filePath == null) 1 else 0
                    val answer = JSONObject(mapOf("error_code" to errorCode, FILE_PATH to filePath))
                    transport.answer(answer, saveCallback = false)
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(filePickingBroadcast, IntentFilter(PICK_FILE_FILTER), Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(filePickingBroadcast, IntentFilter(PICK_FILE_FILTER))
        }

        val dataToLoad = Uri.parse(Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DOWNLOADS + "/")
        val intent = Intent(Intent.ACTION_GET_CONTENT).setDataAndType(dataToLoad, "*/*")
        activity.startActivityForResult(intent, PICK_FILE_REQUEST_CODE)
    }

    companion object {
        private const val PICK_FILE_FILTER = "pick_file"
        private const val FILE_PATH = "file_path"
        private const val FILE_PATH_AS_URI = "path"

        const val PICK_FILE_REQUEST_CODE = 432

        fun sendAnswer(filePath: String?, activity: MainActivity) {
            // putExtra stores the key even when filePath is null, so the receiver's hasExtra check
            // still passes and it can report error_code 1.
            val intent = Intent(PICK_FILE_FILTER).putExtra(FILE_PATH_AS_URI, filePath)
            activity.sendBroadcast(intent)
        }
    }
}
