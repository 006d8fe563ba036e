/*
 * Checks that TakePhotoActivity shows CameraPermissionFragment until the CAMERA permission is
 * granted, then CameraFragment, and that the shutter returns a file. The intent asks for a car
 * photo titled "Front" with a minimum size of 1280 by 960. The shutter sets RESULT_OK with a
 * non-empty file as the "file" extra.
 */
package com.priravik.driver.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.priravik.driver.R
import com.priravik.driver.feature.takephoto.CameraFragment
import com.priravik.driver.feature.takephoto.CameraPermissionFragment
import com.priravik.driver.feature.takephoto.TakePhotoActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TakePhotoTest : ProfileTestBase() {
    @Test
    fun cameraOnlyAfterPermissionThenPhotoReturned() {
        val intent = Intent(app, TakePhotoActivity::class.java).putExtra("photo_type", "car").putExtra("title", "Front").putExtra("min_width", 1280).putExtra("min_height", 960)
        // The controller is kept so that the activity can be paused and resumed after the grant.
        val controller = Robolectric.buildActivity(TakePhotoActivity::class.java, intent).setup()
        val screen = controller.get()
        waitFor { screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer) != null }
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is CameraPermissionFragment)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The pause and resume give the screen a resume in which the newly granted permission can
        // be seen.
        controller.pause().resume()
        waitFor { screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is CameraFragment }
        screen.findViewById<Button>(R.id.camera_shutter).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The file comes back as a Serializable extra.
        val file = shadowOf(screen).resultIntent.getSerializableExtra("file") as File
        assertTrue(file.length() > 0)
    }
}
