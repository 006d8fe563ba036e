package com.priravik.driver.widget.permission

import androidx.fragment.app.FragmentManager

/** The map permission screen ([PermissionFragment]) as the map tab shows it in its own container. */
class MemoryPermissionFragment : PermissionFragment() {
    companion object {
        @JvmStatic
        fun newInstance(fragmentManager: FragmentManager): MemoryPermissionFragment =
            fragmentManager.findFragmentByTag(TAG) as? MemoryPermissionFragment ?: MemoryPermissionFragment()
    }
}
