/*
 * Inflates activity_shared_intercity_flow with no parent, so the caller attaches root itself, such
 * as by setContentView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.priravik.driver.R

class ActivitySharedIntercityFlowBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = ActivitySharedIntercityFlowBinding(inflater.inflate(R.layout.activity_shared_intercity_flow, null, false))
    }
}
