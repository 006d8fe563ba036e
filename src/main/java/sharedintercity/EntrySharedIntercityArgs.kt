package sharedintercity

import android.os.Bundle
import androidx.navigation.NavArgs

/** The shared intercity entry's arguments: the order to open ([orderId] -1 for none) and whether there is one. */
data class EntrySharedIntercityArgs(val orderId: Long = -1L, val hasOrder: Boolean = false) : NavArgs {
    fun toBundle() = Bundle().apply {
        putLong("orderId", orderId)
        putBoolean("hasOrder", hasOrder)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = EntrySharedIntercityArgs(bundle.getLong("orderId", -1L), bundle.getBoolean("hasOrder"))
    }
}
