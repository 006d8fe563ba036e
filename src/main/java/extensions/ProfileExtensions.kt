package extensions

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import android.graphics.BitmapFactory
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.net.URL
import java.util.concurrent.Executors
import support.ui.util.UiExecutor
import com.google.android.material.snackbar.Snackbar
import com.priravik.driver.R

/** The binding's root as the content view (see [bindContentView]). */
fun <T : Any> Activity.inflate(inflate: (LayoutInflater) -> T, fitSystemWindows: Boolean): T? = bindContentView(inflate, fitSystemWindows)

/** The text to show for a failure, or null when it has none. */
fun getErrorText(e: Throwable?): String? = e?.message?.takeIf { it.isNotBlank() }

/** Shows [message] in a snack bar at the bottom of the screen. */
fun Activity.showSnack(message: CharSequence?) {
    if (message.isNullOrEmpty()) return
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
}

/** Titles the toolbar, with a back button that runs [onBack]. */
fun Toolbar.setupToolbar(@StringRes title: Int, onBack: () -> Unit) {
    setTitle(title)
    setNavigationIcon(R.drawable.ic_action_back)
    setNavigationOnClickListener { onBack() }
}

/** Loads the first address of [urls] that is set, showing [placeholder] until then (and when none is). */
fun ImageView.imageLoad(urls: Array<String?>, @DrawableRes placeholder: Int, cropCircle: Boolean) {
    val url = urls.firstOrNull { !it.isNullOrBlank() }
    if (url == null) {
        setImageResource(placeholder)
        return
    }
    setImageResource(placeholder)
    tag = url
    imageLoader.execute {
        val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull() ?: return@execute
        UiExecutor.post {
            if (tag != url) return@post
            setImageDrawable(RoundedBitmapDrawableFactory.create(resources, bitmap).apply { isCircular = cropCircle })
        }
    }
}

private val imageLoader = Executors.newFixedThreadPool(2) { Thread(it, "image").apply { isDaemon = true } }
