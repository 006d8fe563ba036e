/*
 * Carries the option id to the number option sheet through a navigation Bundle under the key
 * "optionId".
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/** The number option sheet's argument: the option's id. */
class EditNumberOptionFragmentArgs(val optionId: String) : NavArgs {
    fun toBundle() = Bundle().apply { putString("optionId", optionId) }

    companion object {
        /**
         * A bundle without the id throws IllegalArgumentException rather than giving an empty id.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = EditNumberOptionFragmentArgs(bundle.getString("optionId") ?: throw IllegalArgumentException("Required argument \"optionId\" is missing"))
    }
}
