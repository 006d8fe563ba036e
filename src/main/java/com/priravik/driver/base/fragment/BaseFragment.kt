package com.priravik.driver.base.fragment

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.priravik.driver.R
import com.priravik.driver.ui.activities.BaseActivity

/** A screen fragment: its failures are shown through its activity. */
open class BaseFragment : Fragment() {
    open fun showError(e: Exception) {
        val activity = activity ?: return
        if (activity is BaseActivity) activity.showError(e) else Toast.makeText(activity, e.message ?: getString(R.string.base_unknown_error), Toast.LENGTH_LONG).show()
    }

    /** Kept for subclasses that cache their views. */
    open fun clearViewCache() {}
}
