/*
 * Lets fragments call navigation.navigateSafely under the shorter name navigateSafe.
 */
package navigate

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import navigation.navigateSafely

fun Fragment.navigateSafe(directions: NavDirections) = navigateSafely(this, directions)
