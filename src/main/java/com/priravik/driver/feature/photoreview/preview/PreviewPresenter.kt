package com.priravik.driver.feature.photoreview.preview

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import java.io.File

/** The preview screen, as its presenter sees it. */
interface PreviewView {
    fun showPreview(preview: PreviewData)
    fun showError(e: Exception)
    fun uploadPhoto()
}

/** The photo shown and its rotation (0, 90, 180, 270); [fitsWidth] when the photo is wider than high. */
class PreviewData(val bitmap: Bitmap, var rotation: Int = 0) {
    val fitsWidth: Boolean get() = bitmap.width >= bitmap.height

    fun rotateRight() { rotation = (rotation + 90) % 360 }

    fun rotateLeft() { rotation = (rotation + 270) % 360 }
}

/** Loads the photo to preview and, on send, writes it turned as shown before the upload. */
class PreviewPresenter(private val view: PreviewView) {
    fun loadPreview(path: String?, rotation: Int = 0) {
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) view.showError(Exception("The photo can't be read")) else view.showPreview(PreviewData(bitmap, rotation))
    }

    /** Copies the picked image into [path], scaled down to fit [maxWidth] x [maxHeight]. */
    fun loadFromUri(uri: Uri, resolver: ContentResolver, path: String, maxWidth: Int, maxHeight: Int) {
        try {
            val image = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) } ?: throw Exception("The image can't be read")
            val scale = minOf(1f, maxWidth.toFloat() / image.width, maxHeight.toFloat() / image.height)
            val bitmap = Bitmap.createScaledBitmap(image, maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), true)
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            view.showPreview(PreviewData(bitmap))
        } catch (e: Exception) {
            view.showError(e)
        }
    }

    fun sendPhoto(file: File, preview: PreviewData) {
        try {
            if (preview.rotation != 0) {
                val turned = Bitmap.createBitmap(preview.bitmap, 0, 0, preview.bitmap.width, preview.bitmap.height,
                    Matrix().apply { postRotate(preview.rotation.toFloat()) }, true)
                file.outputStream().use { turned.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            view.uploadPhoto()
        } catch (e: Exception) {
            view.showError(e)
        }
    }
}
