package activeorders

import androidx.fragment.app.Fragment
import com.google.gson.annotations.SerializedName
import com.priravik.shared.feature.active_orders.R
import di.Component

/** An order of the driver's active orders screens (assigned to the driver, or passed on). */
data class ActiveOrder(@SerializedName("Id") val id: Long, @SerializedName("Address") val address: String, @SerializedName("Price") val price: String)

/** Where the assigned orders screen leads. */
interface ActiveOrdersRouter : Component {
    fun openChats(fragment: Fragment)
    fun openMenu(fragment: Fragment)
    fun openOrderDetails(fragment: Fragment, id: Long, fromActiveOrders: Boolean, clearTop: Boolean)
    fun openSupportChat(fragment: Fragment)
    fun openUrl(fragment: Fragment, url: String)
}

object Drawables {
    val toolbarIcon = R.drawable.ic_action_back
}

object Layouts {
    val fragmentAssignedOrders = R.layout.fragment_assigned_orders
    val itemAssignedOrdersTitle = R.layout.item_assigned_orders_title
    val itemAssignedOrder = R.layout.item_assigned_order
    val fragmentMultiOrdersOnboarding = R.layout.fragment_multi_orders_onboarding
}
