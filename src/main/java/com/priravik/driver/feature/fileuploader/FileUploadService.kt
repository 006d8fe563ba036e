package com.priravik.driver.feature.fileuploader

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Base64
import com.google.gson.JsonObject
import com.priravik.driver.responses.PhotoResponse
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import network.networkComponent
import support.ui.util.UiExecutor

/**
 * Sends the inspection photos in the background (`POST api/v1/photoreview/upload`) after the
 * preview screen has closed. Each upload's state, by file code, stays known to the list screen,
 * which binds this service and listens for progress, an error message and completion.
 */
class FileUploadService : Service() {

    interface UploadListener {
        fun onUploadStarted(fileCode: String, message: String)
        fun onUploadProgress(fileCode: String, percent: Int)
        fun onUploadComplete(fileCode: String)
    }

    /** An upload's progress (0-100) and its error [message], null while it goes well. */
    class UploadState(val progress: Int, val message: String?)

    inner class UploadBinder : Binder() {
        fun getService(): FileUploadService = this@FileUploadService
    }

    override fun onBind(intent: Intent?): IBinder = UploadBinder()

    fun getUploadState(code: String?): UploadState? = code?.let { states[it] }

    fun setUploadListener(listener: UploadListener?) {
        Companion.listener = listener
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "upload").apply { isDaemon = true } }
        private val states = ConcurrentHashMap<String, UploadState>()
        private var listener: UploadListener? = null

        /** Queues the photo's upload: its file (Base64), rotation and comments under its file code. */
        @JvmStatic
        fun enque(photo: PhotoResponse, context: Context) {
            val code = photo.code ?: return
            val client = networkComponent(context).apiClient
            report(code, UploadState(0, null)) { it.onUploadProgress(code, 0) }
            executor.execute {
                try {
                    val bytes = File(photo.path ?: "").readBytes()
                    report(code, UploadState(50, null)) { it.onUploadProgress(code, 50) }
                    client.postText("api/v1/photoreview/upload", JsonObject().apply {
                        addProperty("code", code)
                        addProperty("rotation", photo.rotation)
                        addProperty("comments", photo.comments)
                        addProperty("photo", Base64.encodeToString(bytes, Base64.NO_WRAP))
                    })
                    states.remove(code)
                    UiExecutor.post { listener?.onUploadComplete(code) }
                } catch (e: Exception) {
                    val message = e.message ?: e.javaClass.simpleName
                    report(code, UploadState(0, message)) { it.onUploadStarted(code, message) }
                }
            }
        }

        private fun report(code: String, state: UploadState, call: (UploadListener) -> Unit) {
            states[code] = state
            UiExecutor.post { listener?.let(call) }
        }
    }
}
