package payments

import android.content.Context
import di.component

class PaymentsComponent {
    val paymentsRepository = PaymentsRepository()
}

fun paymentsComponent(context: Context): PaymentsComponent = component(context, PaymentsComponent::class.java) { PaymentsComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class PaymentsRepository
