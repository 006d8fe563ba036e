package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

fun navigateTo(fragment: Fragment, directions: NavDirections) = fragment.findNavController().navigate(directions)
