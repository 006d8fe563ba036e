/*
 * Hosts the auto-assign filters navigation flow and exposes a FlowDi container that lives in a
 * ViewModel, so the same container is returned across configuration changes for as long as the
 * ViewModel is kept. When the launching intent carries the auto-onboarding flag, onCreate replaces
 * the navigation graph so that the flow starts at flowStateFragment.
 */
package com.priravik.shared.feature.auto_assign_order

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.NavHostFragment
import base.BaseActivity
import com.priravik.shared.feature.auto_assign_order.databinding.ActivityAutoAssignFiltersFlowBinding
import di.FlowDi
import di.FlowDiOwner
import extensions.bindContentView

class AutoAssignFiltersFlowActivity : BaseActivity(), FlowDiOwner {

    /**
     * Keeping FlowDi inside a ViewModel ties its lifetime to the ViewModel rather than to one
     * activity instance.
     */
    private class AutoAssignViewModel(
        private val di: FlowDi
    ) : ViewModel() {
        fun getDi(): FlowDi = di
    }

    companion object {
        /**
         * The extras are not read, and each call builds a new FlowDi.
         */
        private fun createViewModel(extras: CreationExtras): AutoAssignViewModel {
            return AutoAssignViewModel(
                di = FlowDi()
            )
        }
    }

    private val viewModel by viewModels<AutoAssignViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val pageModel = createViewModel(extras)
                // The unchecked cast holds because this factory only serves the
                // viewModels<AutoAssignViewModel> delegate.
                return pageModel as T
            }
        }
    }

    /**
     * The first call resolves the lazy ViewModel, which creates the container; later calls reuse
     * it.
     */
    override fun getDi(): FlowDi = viewModel.getDi()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindContentView(ActivityAutoAssignFiltersFlowBinding::inflate, false)

        val isCalledFromAutoOnboarding = intent.getBooleanExtra(
            "extra_auto_advertising_onboarding", false
        )

        // With the flag absent or false, the graph is left untouched here.
        if (isCalledFromAutoOnboarding) {
            navigateToDestination(R.id.flowStateFragment)
        }
    }

    /**
     * Setting a freshly inflated graph discards the current back stack and opens the given
     * destination with no arguments.
     */
    private fun navigateToDestination(destination: Int) {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

        val navController = navHostFragment.navController
        val graph = navController.navInflater.inflate(R.navigation.auto_assign_filters_flow)
        graph.setStartDestination(destination)
        navController.setGraph(graph, null)
    }
}
