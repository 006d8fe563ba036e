/*
 * Ties a screen's busy flag to its progress view and toolbar; the active orders component hands
 * out its one controller, looked up through the di component call.
 */
package progress

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

/** Shows a screen's full-screen progress while its store waits for the server ([busy]). */
class ToolbarProgress {
    val busy = MutableLiveData(false)

    fun attach(fragment: Fragment, toolbar: Toolbar, progress: View) {
        // The view lifecycle owner drops this observer with the view; while busy, the progress
        // shows and the toolbar is disabled.
        busy.observe(fragment.viewLifecycleOwner) { progress.isVisible = it; toolbar.isEnabled = !it }
    }
}

class ActiveOrdersComponent {
    private val progress = ToolbarProgress()
    fun toolbarProgressController() = progress
}

fun activeOrdersComponent(context: Context): ActiveOrdersComponent = di.component(context, ActiveOrdersComponent::class.java) { ActiveOrdersComponent() }
