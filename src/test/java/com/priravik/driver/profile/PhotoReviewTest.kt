/*
 * Tests the photo review list with a real FileUploadService bound through Robolectric. openList()
 * creates the service and registers its binder, then opens the list for the "Car inspection"
 * request R1. The first test goes from a row to PreviewPhotoActivity and on to TakePhotoActivity,
 * feeds back a real JPEG, rotates and comments it, and returns the sent item to the list. The
 * second test queues the upload of a file that does not exist and waits for the failure message in
 * the row.
 */
package com.priravik.driver.profile

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.feature.fileuploader.FileUploadService
import com.priravik.driver.feature.photoreview.PhotoReviewListActivity
import com.priravik.driver.feature.photoreview.preview.PreviewPhotoActivity
import com.priravik.driver.feature.takephoto.TakePhotoActivity
import com.priravik.driver.responses.PhotoReviewResponse
import com.quararo.photo_review.PhotoReviewFeature
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoReviewTest : ProfileTestBase() {
    private fun openList(): Pair<PhotoReviewListActivity, RecyclerView> {
        val service = Robolectric.setupService(FileUploadService::class.java)
        // Robolectric connects a bindService call only to a component registered here, so without
        // this the list would not reach the service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileUploadService::class.java), service.onBind(null))
        val intent = PhotoReviewFeature().createIntent(app, "Car inspection", "R1", true)
        val screen = Robolectric.buildActivity(PhotoReviewListActivity::class.java, intent).setup().get()
        return screen to screen.findViewById(R.id.listCards)
    }

    private fun texts(list: RecyclerView, id: Int): List<String> {
        // Measuring with 0, 0 uses unspecified specs. The layout call then creates the row views
        // that texts reads.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun photoIsTakenRotatedCommentedAndSent() {
        val (screen, list) = openList()
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Front", "Interior"), texts(list, R.id.photo_title))
        // Child 1 is the "Interior" row.
        list.getChildAt(1).performClick()
        val open = shadowOf(screen).nextStartedActivityForResult
        // The list opens the preview with request code 211, and the same intent is used below to
        // return the result.
        assertEquals(211, open.requestCode)
        val preview = Robolectric.buildActivity(PreviewPhotoActivity::class.java, open.intent).setup().get()
        val camera = shadowOf(preview).nextStartedActivityForResult
        assertEquals(TakePhotoActivity::class.java.name, camera.intent.component?.className)
        val file = File(app.cacheDir, "interior.jpg")
        // A real 640 by 480 JPEG is written so that the preview has an image to load as the
        // camera's result.
        file.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(preview).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("file", file))
        // One turn to the right shows up as a rotation of 90 on the sent item.
        preview.findViewById<android.view.View>(R.id.btn_rotate_right).performClick()
        preview.findViewById<EditText>(R.id.comments_edit_text).setText("Seats cleaned")
        preview.findViewById<android.view.View>(R.id.btn_send).performClick()
        assertTrue(preview.isFinishing)
        val sent = shadowOf(preview).resultIntent.getParcelableExtra<PhotoReviewResponse>("item")!!
        assertEquals(90, sent.rotation)
        assertEquals("Seats cleaned", sent.comments)
        shadowOf(screen).receiveResult(open.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        // Stored by the server, the photo waits for its check: the list keeps only the other one.
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf("Front"), texts(list, R.id.photo_title))
    }

    @Test
    fun failedUploadShowsItsMessageInTheRow() {
        val (_, list) = openList()
        waitFor { list.adapter?.itemCount == 2 }
        // The code R1-front matches the first row, and that row's status text must come to name
        // the missing file.
        FileUploadService.enque(PhotoReviewResponse().apply { code = "R1-front"; path = "/nonexistent/front.jpg" }, app)
        waitFor { texts(list, R.id.photo_status)[0].contains("front.jpg") }
    }
}
