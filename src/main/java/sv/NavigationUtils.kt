/*
 * Passes a fragment's navigation directions straight to the shared navigateTo helper.
 */
package sv

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import navigation.navigateTo

object NavigationUtils {
    fun navigate(fragment: Fragment, directions: NavDirections) = navigateTo(fragment, directions)
}
