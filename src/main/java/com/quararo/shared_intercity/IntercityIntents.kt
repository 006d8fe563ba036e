/*
 * Builds explicit intents for the shared intercity flow activity, each carrying a deeplink under
 * the "deeplink" extra.
 */
package com.quararo.shared_intercity

import android.content.Intent
import com.priravik.driver.utils.AppConfig
import com.priravik.shared.feature.shared_intercity.SharedIntercityDeeplink
import com.priravik.shared.feature.shared_intercity.SharedIntercityFlowActivity

/** The shared intercity flow, opened at the trips or at one order. */
object IntercityIntents {
    /**
     * The activity is named by class within the package AppConfig reports, so only that activity
     * receives the intent.
     */
    private fun flow(deeplink: SharedIntercityDeeplink) = Intent()
        .setClassName(AppConfig.instance.current().packageName(), SharedIntercityFlowActivity::class.java.name)
        .putExtra("deeplink", deeplink)

    @Suppress("UNUSED_PARAMETER")
    fun toOrder(hasOrder: Boolean, orderId: Long) = flow(SharedIntercityDeeplink.Order(orderId))

    fun toStart() = flow(SharedIntercityDeeplink.Orders)
}
