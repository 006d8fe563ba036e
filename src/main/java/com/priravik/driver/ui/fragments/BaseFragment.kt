package com.priravik.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.priravik.driver.R
import androidx.fragment.app.Fragment
import com.priravik.driver.app.ApiResponse

/**
 * A fragment whose content loads: its own view is the progress shown meanwhile (the subclass
 * puts it into its layout), and the layout's view with id content is shown once the data is in.
 * A tab fragment of the main screen gets each server answer the screen passes on.
 */
open class BaseFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        ProgressBar(inflater.context).apply { id = R.id.fragment_progress }

    fun hideProgress() {
        view?.findViewById<View>(R.id.fragment_progress)?.visibility = View.GONE
    }

    fun showContent() {
        view?.findViewById<View>(R.id.content)?.visibility = View.VISIBLE
    }

    open fun onApiResult(result: ApiResponse) {}
}
