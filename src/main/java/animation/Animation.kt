package animation

import android.view.View

/** Fades the view in. */
fun animateAppearance(view: View) {
    view.alpha = 0f
    view.animate().alpha(1f).setDuration(600).start()
}
