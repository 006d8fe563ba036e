package com.priravik.driver.ui.base

import androidx.fragment.app.Fragment
import com.priravik.driver.common.ui.MessageHelper
import extensions.ContextExt

/** Base of the presenter screens' fragments: shows a failure to the driver. */
open class BaseFragment : Fragment() {
    open fun showError(e: Exception) = MessageHelper.show(context, context?.let { ContextExt.getErrorMessage(it, e) }, true)
}
