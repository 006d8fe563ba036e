package appres

import com.priravik.driver.R

/** View ids shared by the app's screens. */
object AppIds {
    @JvmField
    val toolbar = R.id.toolbar
}
