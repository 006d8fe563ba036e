package binding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View

/** A hand-written view binding: the inflated layout's root and the views the screen reads. */
interface ViewBinding {
    val root: View
}

/**
 * Inflates the binding and makes its root the screen's content; null, with nothing set, when
 * the screen is already finishing. [fitSystemWindows] lets the root make room for the system bars.
 */
@JvmOverloads
fun <T : ViewBinding> Activity.setContentBinding(inflate: (LayoutInflater) -> T, fitSystemWindows: Boolean = true): T? {
    if (isFinishing) return null
    val binding = inflate(layoutInflater)
    binding.root.fitsSystemWindows = fitSystemWindows
    setContentView(binding.root)
    return binding
}
