package xd

import com.priravik.driver.R

/** View ids the social pages screen names through this object. */
object Ids {
    @JvmField
    val toolbar = R.id.toolbar

    @JvmField
    val progress_loading = R.id.progress_loading
}
