package com.quararo.commission

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.quararo.commission.calculator.CommissionInfoFragment
import com.quararo.commission.calculator.CommissionInfoViewModel
import commission.R
import navigation.CommissionNavigator

/**
 * Hosts the commission screens: a commission's details (extras id, title and description, the
 * info screen's arguments). The host gives each screen its view model factory and navigator.
 */
class CommissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
                if (f is CommissionInfoFragment) {
                    f.navigator = CommissionNavigator()
                    f.viewModelFactory = CommissionInfoViewModel.Factory(applicationContext)
                }
            }
        }, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commission)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        val graph = navController.createGraph(R.id.commission_graph, R.id.commission_info) {
            fragment<CommissionInfoFragment>(R.id.commission_info) {
                argument("id") { type = NavType.LongType; defaultValue = 0L }
                argument("title") { type = NavType.StringType; nullable = true }
                argument("description") { type = NavType.StringType; nullable = true }
            }
        }
        navController.setGraph(graph, intent.extras)
    }
}
