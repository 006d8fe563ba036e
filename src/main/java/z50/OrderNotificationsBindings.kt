/*
 * Wraps an already inflated screen root and one list-row root, looking up each child view by id
 * once in the constructor, so every id must exist in that layout when the binding is built. The
 * bind functions only forward to the constructors.
 */
package z50

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R

class FragmentOrderNotificationsBinding(val root: View) {
    /**
     * findViewById runs eagerly. A missing id puts a null into a non-null Kotlin property, which
     * throws at construction rather than on first use.
     */
    val rvNotifications: RecyclerView = root.findViewById(R.id.rvOrderNotifications)
    val tvNotificationsTitle: TextView = root.findViewById(R.id.tvOrderNotificationsDescription)

    companion object {
        fun bind(view: View) = FragmentOrderNotificationsBinding(view)
    }
}

class ItemNotificationBinding(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvNotificationTitle)
    val tvSubtitle: TextView = root.findViewById(R.id.tvNotificationSubtitle)
    val swValue: SwitchCompat = root.findViewById(R.id.swNotificationValue)
    val ivChevron: ImageView = root.findViewById(R.id.ivNotificationChevron)
    val ivRemove: ImageView = root.findViewById(R.id.ivNotificationRemove)

    companion object {
        fun bind(view: View) = ItemNotificationBinding(view)
    }
}
