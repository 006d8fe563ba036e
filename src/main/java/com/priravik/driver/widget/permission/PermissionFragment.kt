package com.priravik.driver.widget.permission

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.priravik.driver.R

/**
 * Stands in the map's place while the map permissions are missing and asks for them. The host
 * checks the permissions again when it resumes after the system dialog, and then replaces this
 * fragment with the map.
 */
open class PermissionFragment : Fragment() {
    private val request = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map_permission, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.map_permission_allow).setOnClickListener { request.launch(MAP_PERMISSIONS) }
    }

    /** Kept for subclasses that cache their views. */
    open fun clearFindViewByIdCache() {}

    companion object {
        /** The tag the hosts remove this fragment by once the map can show. */
        const val TAG = "memory_permission_fragment"

        /** Storage is asked for only where the system still grants it to apps (below Android 10). */
        @JvmField
        val MAP_PERMISSIONS: Array<String> =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            }

        /** Puts the fragment into [containerId] unless it is there already. */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, containerId: Int) {
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            fragmentManager.beginTransaction().add(containerId, PermissionFragment(), TAG).commit()
        }
    }
}
