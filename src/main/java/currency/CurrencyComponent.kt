package currency

import android.content.Context
import com.priravik.driver.app.AppState

/** The driver's currency, as the server's settings gave it ([AppState.currency]). */
class CurrencyComponent {
    class CurrencySettings {
        fun currencyCode(): String = AppState.currencySymbol() ?: ""
    }

    fun currencySettings() = lazy { CurrencySettings() }

    companion object {
        fun get(context: Context) = CurrencyComponent()
    }
}
