/*
 * Hosts the shared intercity navigation flow and chooses its start screen from a Parcelable
 * "deeplink" extra. Both onCreate and onNewIntent route the current intent through handleDeeplink.
 * handleDeeplink reads the extra, removes it, and then rebuilds the navigation graph, using the
 * orders screen as the fallback.
 */
package com.priravik.shared.feature.shared_intercity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import databinding.ActivitySharedIntercityFlowBinding

class SharedIntercityFlowActivity : AppCompatActivity() {

    /**
     * The lookup is lazy, so it runs only after setContentView has added the NavHostFragment.
     */
    private val navHostFragmentLazy = lazy { findNavHostFragment(this) }

    private val navHostFragment: NavHostFragment
        get() = navHostFragmentLazy.value

    private fun findNavHostFragment(activity: SharedIntercityFlowActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment


    private fun handleDeeplink(intent: Intent) {
        // API 33 and above use the typed overload, while older versions cast the untyped result.
        val deeplink = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("deeplink", SharedIntercityDeeplink::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("deeplink") as? SharedIntercityDeeplink
        }

        // Removing the extra means a later read of this intent cannot return the same deeplink a
        // second time.
        intent.removeExtra("deeplink")

        // An Order deeplink leaves navigation unchanged, while Orders, a missing extra and any
        // other type all open the orders screen.
        when (deeplink) {
            is SharedIntercityDeeplink.Orders -> navigateToOrders()
            is SharedIntercityDeeplink.Order -> Unit
            else -> navigateToOrders()
        }
    }

    private fun navigateToOrders() {
        navigateTo(R.id.ordersFragment, null)
    }

    /**
     * setGraph resets the back stack, and the bundle becomes the arguments of the start
     * destination.
     */
    private fun navigateTo(destination: Int, bundle: Bundle?) {
        val graph = navHostFragment.navController.navInflater.inflate(R.navigation.shared_intercity_flow)
        graph.setStartDestination(destination)
        navHostFragment.navController.setGraph(graph, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivitySharedIntercityFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // savedInstanceState is not consulted, so every onCreate runs the deeplink handling again.
        val intent = intent
        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent consistent with the deeplink handled just
        // below.
        setIntent(intent)

        if (intent != null) {
            handleDeeplink(intent)
        }
    }

    companion object
}
