package uikit

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.priravik.driver.R

/** The toolbar of a flow screen: [title] and a back arrow that runs [onBack]. */
fun Toolbar.setup(@StringRes title: Int, onBack: () -> Unit) = setup(context.getText(title), onBack)

/** The text of a message from a store (its text, or a general one when it has none). */
fun Context.messageText(message: String?): CharSequence = message?.takeIf { it.isNotBlank() } ?: getString(R.string.base_unknown_error)

fun Fragment.showMessage(text: CharSequence) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

/** The toolbar of a flow screen with the text [title]. */
fun Toolbar.setup(title: CharSequence, onBack: () -> Unit) {
    setTitle(title)
    setNavigationIcon(R.drawable.ic_action_back)
    setNavigationOnClickListener { onBack() }
}
