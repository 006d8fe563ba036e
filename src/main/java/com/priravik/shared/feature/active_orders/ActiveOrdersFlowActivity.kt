package com.priravik.shared.feature.active_orders

import activeorders.ActiveOrdersRouter
import app.appComponent
import com.priravik.shared.feature.active_orders.onboarding.presentation.MULTI_ORDERS_ONBOARDING_SHOWN
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import base.BaseActivity
import com.priravik.driver.feature.order.OrderActivity
import com.priravik.driver.ui.activities.ChatActivity
import com.priravik.shared.feature.active_orders.databinding.ActivityActiveOrdersFlowBinding
import com.quararo.support.SupportActivity
import di.ComponentProvider
import extensions.bindContentView

/**
 * Host of the active orders (graph active_orders_flow): the assigned orders, and the orders passed
 * on (the first time with the multi-order onboarding over them). It hands its screens their router; a message opened with clearHistory starts the flow
 * afresh (extra "message"; with singleTop this one takes it) and shows it there.
 */
class ActiveOrdersFlowActivity : BaseActivity(), ComponentProvider {

    private val router = object : ActiveOrdersRouter, PassedOrdersComponent {
        override fun openChats(fragment: Fragment) = fragment.startActivity(Intent(fragment.requireContext(), ChatActivity::class.java))
        // The first time, the multi-order onboarding comes over them.
        override fun openMenu(fragment: Fragment) = fragment.findNavController().run {
            navigate(R.id.passedOrdersFragment)
            if (!appComponent(this@ActiveOrdersFlowActivity).prefs.getBoolean(MULTI_ORDERS_ONBOARDING_SHOWN, false)) navigate(R.id.multiOrdersOnboardingFragment)
        }
        override fun openOrderDetails(fragment: Fragment, id: Long, fromActiveOrders: Boolean, clearTop: Boolean) =
            fragment.startActivity(Intent(fragment.requireContext(), OrderActivity::class.java).putExtra("order_id", id)
                .apply { if (clearTop) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) })
        override fun openSupportChat(fragment: Fragment) = fragment.startActivity(Intent(fragment.requireContext(), SupportActivity::class.java))
        override fun openUrl(fragment: Fragment, url: String) = fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

        override fun openMessage(fragment: Fragment, text: String, singleTop: Boolean, clearHistory: Boolean) {
            if (!clearHistory) return showMessage(text)
            startActivity(Intent(this@ActiveOrdersFlowActivity, ActiveOrdersFlowActivity::class.java).putExtra("message", text)
                .addFlags(if (singleTop) Intent.FLAG_ACTIVITY_SINGLE_TOP else 0))
            // With singleTop this screen, on top, takes the intent itself (onNewIntent) and stays.
            if (!singleTop) finish()
        }

        override fun openError(fragment: Fragment, text: String) = showMessage(text)
    }

    override val dependencies: Map<Class<*>, () -> Any> =
        mapOf(ActiveOrdersRouter::class.java to { router }, PassedOrdersComponent::class.java to { router })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindContentView(ActivityActiveOrdersFlowBinding::inflate, false)
        if (savedInstanceState == null) intent.getStringExtra("message")?.let(::showMessage)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.getStringExtra("message")?.let(::showMessage)
    }

    private fun showMessage(text: String) {
        AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, null).show()
    }
}
