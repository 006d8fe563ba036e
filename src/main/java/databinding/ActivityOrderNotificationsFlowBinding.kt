/*
 * Inflates activity_order_notifications_flow with no parent, so the caller attaches root itself,
 * such as by setContentView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.priravik.driver.R

class ActivityOrderNotificationsFlowBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityOrderNotificationsFlowBinding(inflater.inflate(R.layout.activity_order_notifications_flow, null, false))
    }
}
