/*
 * Builds the commission flow's navigation graph in code and supplies each screen's dependencies as
 * its fragment attaches. The start screen is the info screen when the launching intent has an "id"
 * extra, and the list otherwise. The intent's extras become the start screen's arguments. The
 * calculator's single action opens the commission choice dialog.
 */
package com.quararo.commission

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.dialog
import androidx.navigation.fragment.fragment
import com.quararo.commission.calculator.CommissionCalculatorFragment
import com.quararo.commission.calculator.CommissionCalculatorViewModel
import com.quararo.commission.calculator.CommissionInfoFragment
import com.quararo.commission.calculator.CommissionInfoViewModel
import com.quararo.commission.calculator.CommissionSelectionDialog
import com.quararo.commission.info.CommissionListFragment
import com.quararo.commission.info.CommissionListViewModel
import commission.R
import di.InstanceProvider
import navigation.CommissionNavigator

/**
 * Hosts the commission screens: the driver's commissions (the list, first), or a commission's
 * details when the extras have an id (with title and description, the info screen's arguments);
 * from the list the calculator and its commission choice. The host gives each screen its view
 * model factory and navigator.
 */
class CommissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // These callbacks are registered before super.onCreate so that fragments restored from
        // saved state also receive their dependencies. The true flag covers fragments nested
        // inside the nav host, where these screens live.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
                // Each type check stands on its own. A fragment that matches none of them gets
                // nothing.
                if (f is CommissionInfoFragment) {
                    f.navigator = CommissionNavigator()
                    f.viewModelFactory = CommissionInfoViewModel.Factory(applicationContext)
                }
                if (f is CommissionListFragment) {
                    // The fragment's arguments are read when the provider is invoked, not when the
                    // fragment attaches.
                    f.viewModelProvider = InstanceProvider { CommissionListViewModel(CommissionRepository(applicationContext), f.arguments) }
                }
                if (f is CommissionCalculatorFragment) f.viewModelFactory = CommissionCalculatorViewModel.Factory(applicationContext)
            }
        }, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commission)
        // The nav host must be in the layout set just above; if it is not, this cast throws.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // For example, an intent with id 42 starts on the info screen. Without the extra, the flow
        // starts on the list even if a title or description is present.
        val graph = navController.createGraph(R.id.commission_graph, if (intent.hasExtra("id")) R.id.commission_info else R.id.commission_list) {
            fragment<CommissionListFragment>(R.id.commission_list)
            fragment<CommissionInfoFragment>(R.id.commission_info) {
                // A missing id reads as 0. Title and description may be absent or null.
                argument("id") { type = NavType.LongType; defaultValue = 0L }
                argument("title") { type = NavType.StringType; nullable = true }
                argument("description") { type = NavType.StringType; nullable = true }
            }
            fragment<CommissionCalculatorFragment>(R.id.commission_calculator) {
                action(R.id.action_to_commission_selection) { destinationId = R.id.commission_selection }
            }
            // The choice is a dialog destination, so it shows over the calculator.
            dialog<CommissionSelectionDialog>(R.id.commission_selection)
        }
        // With no extras the start arguments are null, so the declared defaults apply.
        navController.setGraph(graph, intent.extras)
    }
}
