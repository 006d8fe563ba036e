/*
 * Serves as a base for bottom sheets: it inflates the given layout and attaches the subclass's
 * sheet callback every time the fragment starts.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import bottomsheet.FragmentBottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet with the layout [layoutId]; [getBottomSheetCallback] follows its sheet. */
abstract class BaseBottomSheetFragment(@LayoutRes private val layoutId: Int) : BottomSheetDialogFragment() {
    abstract fun getBottomSheetCallback(): FragmentBottomSheetCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, once the dialog has been shown, and it repeats on every
        // start.
        getBottomSheetCallback().attach()
    }
}
