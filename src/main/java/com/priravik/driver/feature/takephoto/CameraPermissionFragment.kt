/*
 * Shows a centred column with a message and a button that launches the system camera permission
 * request. The message comes from the fragment's arguments when newInstance was given a nonzero
 * string resource; otherwise the default text is shown.
 */
package com.priravik.driver.feature.takephoto

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.priravik.driver.R

/** Stands in for the camera until the driver allows it: a text and a button that asks for the camera permission. */
class CameraPermissionFragment : Fragment() {
    /**
     * The launcher is registered as a field so that it exists before the fragment is created, as
     * the Activity Result API requires; its result callback does nothing.
     */
    private val request = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply {
                id = R.id.camera_permission_text
                // A missing argument and 0 both fall back to the default text: newInstance()
                // stores 0, so the view shows camera_permission_text.
                setText(arguments?.getInt(ARG_TEXT)?.takeIf { it != 0 } ?: R.string.camera_permission_text)
            })
            addView(Button(context).apply {
                setText(R.string.allow)
                setOnClickListener { request.launch(Manifest.permission.CAMERA) }
            })
        }

    companion object {
        private const val ARG_TEXT = "text"

        /** The placeholder with [text] (0: the default text). */
        @JvmOverloads
        fun newInstance(text: Int = 0) = CameraPermissionFragment().apply { arguments = bundleOf(ARG_TEXT to text) }
    }
}
