/*
 * Shows the driver's stored photo, uncropped, in a dialog with a close button.
 */
package com.quararo.profile

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priravik.driver.R
import common.AppData
import extensions.imageLoad

/** The driver's photo, large. */
class PhotoViewDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val image = ImageView(requireContext()).apply {
            adjustViewBounds = true
            // Both addresses come from AppData.driverPhoto and are null before the profile has
            // loaded it; the placeholder drawable is passed alongside.
            imageLoad(arrayOf(AppData.driverPhoto?.url, AppData.driverPhoto?.previewUrl), R.drawable.ic_avatar_placeholder, cropCircle = false)
        }
        return AlertDialog.Builder(requireContext()).setView(image).setPositiveButton(R.string.close, null).create()
    }
}
