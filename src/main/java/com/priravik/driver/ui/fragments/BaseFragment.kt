package com.priravik.driver.ui.fragments

import androidx.fragment.app.Fragment
import com.priravik.driver.app.ApiResponse

/** A tab fragment of the main screen; the screen passes each server answer on to it. */
open class BaseFragment : Fragment() {
    open fun onApiResult(result: ApiResponse) {}
}
