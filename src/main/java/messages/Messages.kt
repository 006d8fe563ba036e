package messages

import androidx.fragment.app.Fragment
import com.priravik.driver.common.ui.MessageHelper

/** Shows [text] to the driver (see [MessageHelper]). */
fun Fragment.showMessage(text: CharSequence?) = MessageHelper.show(context, text, false)

@JvmName("showMessageIn")
fun showMessage(fragment: Fragment, text: CharSequence?) = fragment.showMessage(text)
