package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

fun navigateTo(fragment: Fragment, directions: NavDirections) = fragment.findNavController().navigate(directions)

fun Fragment.navigate(directions: NavDirections) = navigateTo(this, directions)

/**
 * Navigates only when the current destination has the action, so a second tap that comes after
 * the screen has already left does nothing instead of failing.
 */
fun navigateSafely(fragment: Fragment, directions: NavDirections) {
    val controller = fragment.findNavController()
    if (controller.currentDestination?.getAction(directions.actionId) != null) controller.navigate(directions)
}

@JvmName("navigateSafelyFrom")
fun Fragment.navigateSafely(directions: NavDirections) = navigateSafely(this, directions)

/** A route to the action or destination [id] with [args], as Safe Args would make it. */
class Directions(private val id: Int, private val args: android.os.Bundle) : NavDirections {
    override fun getActionId() = id

    override fun getArguments() = args
}

/** An entry screen hands over to [intent]'s screen and goes. */
fun Fragment.starter(intent: android.content.Intent) {
    startActivity(intent)
    requireActivity().finish()
}
