package tariffs

import android.content.Context
import di.component

class TariffsComponent {
    val lazyTariffsRepository = lazy { TariffsRepository() }
}

fun tariffsComponent(context: Context): TariffsComponent = component(context, TariffsComponent::class.java) { TariffsComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class TariffsRepository
