package base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    /** The view that takes the bottom system inset (none here). */
    open fun getBottomInsetView(): android.view.View? = null
}
