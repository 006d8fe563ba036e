/*
 * Tints an ImageView's image with one colour in every state, through the compat helper.
 */
package viewutils

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

object ImageViewExtensions {
    @JvmStatic
    fun setTintColor(view: ImageView, color: Int) = ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
}
