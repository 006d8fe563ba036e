package screen

import android.view.View
import com.google.android.material.button.MaterialButton

/** A screen with its content and a button at its bottom. */
interface BottomButtonScreen {
    val contentView: View
    val bottomButton: MaterialButton
}
