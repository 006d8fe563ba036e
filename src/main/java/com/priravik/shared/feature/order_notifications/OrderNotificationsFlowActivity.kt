/*
 * Hosts the order-notifications navigation flow, opened through the companion start method with a
 * flag that picks the first screen. On first creation it inflates the navigation graph, replaces
 * the graph's start destination according to that intent flag, and installs the graph on the
 * NavHostFragment. ScreenHost queries go to the fragment currently shown when that fragment is
 * itself a ScreenHost.
 */
package com.priravik.shared.feature.order_notifications

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import contextwrapping.BaseContextWrapper
import databinding.ActivityOrderNotificationsFlowBinding
import intents.extrasOf
import moduleinstall.ActivityInstaller
import ordernotifications.R
import screens.ScreenHost

class OrderNotificationsFlowActivity : AppCompatActivity(), ScreenHost {

    /**
     * Lazy because the fragment exists only after setContentView inflates the layout, so it must
     * not be accessed earlier.
     */
    private val navHostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(BaseContextWrapper.wrap(base))
        // Runs after the base context has been wrapped and attached.
        ActivityInstaller.install(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityOrderNotificationsFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On recreation the navigation state is restored, and setting the graph again here would
        // reset the back stack.
        if (savedInstanceState == null) {
            commitStartFragment()
        }
    }

    /**
     * Returns null when the shown fragment is not a ScreenHost.
     */
    override fun getAnchorView(): View? = (getCurrentFragment() as? ScreenHost)?.getAnchorView()

    override fun getContainerView(): View = (getCurrentFragment() as? ScreenHost)?.getContainerView()
        ?: findViewById<View>(android.R.id.content)

    /**
     * The primary navigation fragment is the destination the NavController is currently
     * displaying.
     */
    private fun getCurrentFragment(): Fragment? = navHostFragment.childFragmentManager.primaryNavigationFragment

    @IdRes private fun getFlowStartDestination(): Int {
        // A missing extra reads as false, which opens order_notifications_fragment.
        return if (intent.getBooleanExtra(EXTRA_OPEN_INTERCITY_DIRECTIONS, false)) {
            R.id.intercity_directions_fragment
        } else {
            R.id.order_notifications_fragment
        }
    }

    private fun commitStartFragment() {
        val startDestinationGraph = navHostFragment.navController.navInflater.inflate(R.navigation.order_notifications_graph)
        // Replaces the start destination declared in the graph before the graph is handed to the
        // controller.
        startDestinationGraph.setStartDestination(getFlowStartDestination())
        navHostFragment.navController.setGraph(startDestinationGraph, null)
    }

    companion object {
        private const val EXTRA_OPEN_INTERCITY_DIRECTIONS = "extra_open_intercity_directions"

        /**
         * Builds the intent from the extra pair and points it at this activity class.
         */
        fun start(context: Context, openIntercityDirections: Boolean) {
            val intent = extrasOf(
                EXTRA_OPEN_INTERCITY_DIRECTIONS to openIntercityDirections
            )
            intent.setClass(context, OrderNotificationsFlowActivity::class.java)
            context.startActivity(intent)
        }
    }
}
