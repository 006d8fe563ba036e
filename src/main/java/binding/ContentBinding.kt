package binding

import android.app.Activity
import android.view.LayoutInflater
import extensions.bindContentView

/** Makes the inflated binding's root the screen's content ([bindContentView] under this name). */
fun <T : Any> Activity.setContentBinding(inflate: (LayoutInflater) -> T, fitSystemWindows: Boolean = true): T? =
    bindContentView(inflate, fitSystemWindows)
