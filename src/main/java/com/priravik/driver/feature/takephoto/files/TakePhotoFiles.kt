package com.priravik.driver.feature.takephoto.files

import android.content.Context
import java.io.File

/** Where the photos are kept on the device (the camera's folder in the cache). */
object TakePhotoFiles {
    /** A new, empty photo file. */
    @JvmStatic
    fun create(context: Context): File =
        File.createTempFile("photo_", ".jpg", File(context.cacheDir, "photos").apply { mkdirs() })
}
