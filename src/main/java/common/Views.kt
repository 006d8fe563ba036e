package common

import android.view.View

/** Marks the rows highlighted (activated) or not; a recycled row starts unmarked. Taps are not affected. */
fun setViewsEnabled(enabled: Boolean, vararg views: View) {
    for (view in views) view.isActivated = enabled
}
