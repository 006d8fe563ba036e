package orders

import android.content.Context
import di.component

class OrdersComponent {
    val lazyOrdersRepository = lazy { OrdersRepository() }
}

fun ordersComponent(context: Context): OrdersComponent = component(context, OrdersComponent::class.java) { OrdersComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class OrdersRepository
