package common

import androidx.fragment.app.Fragment

/** Goes back as the system back key does. */
fun Fragment.onTaxseeBackPressed() = requireActivity().onBackPressedDispatcher.onBackPressed()
