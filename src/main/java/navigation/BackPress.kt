package navigation

import androidx.fragment.app.Fragment
import common.onTaxseeBackPressed as back

/** Steps back as the activity's back press does (see common.onTaxseeBackPressed). */
fun Fragment.onTaxseeBackPressed() = back()
