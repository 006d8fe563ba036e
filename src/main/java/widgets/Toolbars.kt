package widgets

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity

/** A screen's toolbar: [title], and the [icon] that steps back. */
fun Toolbar.setUp(title: String, @DrawableRes icon: Int) =
    setup(title, { (context as? FragmentActivity)?.onBackPressedDispatcher?.onBackPressed() }, icon)

/** A screen's toolbar: [title], and [navigationIcon] running [navigationOnClick]. */
fun Toolbar.setup(title: String, navigationOnClick: () -> Unit, @DrawableRes navigationIcon: Int) {
    this.title = title
    setNavigationIcon(navigationIcon)
    setNavigationOnClickListener { navigationOnClick() }
}
