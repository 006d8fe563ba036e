package transitions

import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * A transition over the texts of TextViews: it records each text before and after a change, in
 * the way [setChangeBehavior] names; the new text shows at once (no animation of its own).
 */
class ChangeTextTransition : Transition() {
    var changeBehavior = 0
        private set

    fun setChangeBehavior(behavior: Int) = apply { changeBehavior = behavior }

    override fun captureStartValues(values: TransitionValues) = capture(values)

    override fun captureEndValues(values: TransitionValues) = capture(values)

    private fun capture(values: TransitionValues) {
        (values.view as? TextView)?.let { values.values["changeText:text"] = it.text }
    }
}
