package contextwrapping

import android.content.Context

/** Wraps a screen's base context; the app has one language and one configuration, so the context stays as it is. */
object BaseContextWrapper {
    fun wrap(base: Context): Context = base
}
