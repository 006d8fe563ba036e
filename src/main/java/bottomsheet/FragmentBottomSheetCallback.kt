package bottomsheet

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Follows the bottom sheet of [fragment]'s dialog (the view [sheetId], else the dialog's own
 * sheet); [expanded] opens it fully at once. Subclasses react in [onStateChanged].
 */
open class FragmentBottomSheetCallback @JvmOverloads constructor(
    private val fragment: DialogFragment,
    @IdRes private val sheetId: Int,
    private val expanded: Boolean = false
) : BottomSheetBehavior.BottomSheetCallback() {
    fun attach() {
        val dialog = fragment.dialog as? BottomSheetDialog ?: return
        val sheet = dialog.findViewById<View>(sheetId)
        val behavior = if (sheet != null && sheet.layoutParams is androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) BottomSheetBehavior.from(sheet) else dialog.behavior
        behavior.addBottomSheetCallback(this)
        if (expanded) behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onStateChanged(view: View, newState: Int) {}

    override fun onSlide(view: View, slideOffset: Float) {}
}
