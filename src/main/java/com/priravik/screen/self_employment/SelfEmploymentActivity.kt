/*
 * Builds the self-employment navigation graph in code, starting at the loading screen. On a fresh
 * start it loads the driver's status once and then replaces loading with the first real screen. A
 * fragment lifecycle callback is registered before super.onCreate. It gives each details or
 * register fragment its view model factory as the fragment attaches, so fragments restored after
 * recreation get theirs too. Both view models share the same repository, so they see one status.
 */
package com.priravik.screen.self_employment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.priravik.screen.self_employment.details.SelfEmploymentDetailsFragment
import com.priravik.screen.self_employment.details.SelfEmploymentDetailsViewModel
import com.priravik.screen.self_employment.loading.SelfEmploymentLoadingFragment
import com.priravik.screen.self_employment.register.SelfEmploymentRegisterFragment
import com.priravik.screen.self_employment.register.SelfEmploymentRegisterViewModel
import di.InstanceProvider
import extensions.copyToClipboard
import extensions.showToast
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Hosts the self-employment graph: loading while the driver's status comes, then the details
 * (over the register screen while the driver is not registered). The host gives each screen its view model and
 * navigator as it is attached.
 */
class SelfEmploymentActivity : AppCompatActivity() {
    /**
     * Read on every use. get returns the app-wide instance as long as the application context has
     * not changed.
     */
    private val repository get() = SelfEmploymentRepository.get(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering before super.onCreate covers the fragments that super.onCreate restores.
        // Passing true also covers nested fragments, such as those inside the NavHostFragment.
        supportFragmentManager.registerFragmentLifecycleCallbacks(Injector(), true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_employment)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // The graph starts at loading. Both actions of the register destination lead to the
        // details.
        navController.graph = navController.createGraph(R.id.self_employment_graph, R.id.self_employment_loading) {
            fragment<SelfEmploymentLoadingFragment>(R.id.self_employment_loading)
            fragment<SelfEmploymentDetailsFragment>(R.id.self_employment_details)
            fragment<SelfEmploymentRegisterFragment>(R.id.self_employment_register) {
                action(R.id.action_self_employment_back) { destinationId = R.id.self_employment_details }
                action(R.id.action_self_employment_finish) {
                    destinationId = R.id.self_employment_details
                    // Popping register inclusively removes it from the stack, so Back from the
                    // details does not return to it.
                    navOptions { popUpTo(R.id.self_employment_register) { inclusive = true } }
                }
            }
        }
        // After recreation the nav controller keeps its restored back stack, and no second load
        // runs.
        if (savedInstanceState == null) load(navController)
    }

    private fun load(navController: NavController) = lifecycleScope.launch {
        // A failed load shows its message and closes the activity.
        val status = runCatching { repository.load() }.getOrElse {
            // Rethrows when the coroutine was cancelled, so a cancellation caught by runCatching
            // does not show a toast or finish.
            ensureActive()
            showToast(it.message)
            finish()
            return@launch
        }
        // Loading is popped inclusively. If registered is true, the details end up alone on the
        // stack. If registered is false, register becomes the base and the details are pushed on
        // top of it.
        val first = if (status.registered) R.id.self_employment_details else R.id.self_employment_register
        navController.navigate(first, null, androidx.navigation.navOptions { popUpTo(R.id.self_employment_loading) { inclusive = true } })
        // Not registered yet: the details come first, over the register screen that follows them.
        if (!status.registered) navController.navigate(R.id.self_employment_details)
    }

    private inner class Injector : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
            // The link is read on each attach and given to whichever view model is built.
            val link = getString(R.string.self_employment_tax_service_link)
            when (f) {
                is SelfEmploymentDetailsFragment -> {
                    // The details fragment also gets a new navigator each time it attaches.
                    f.viewModelProvider = InstanceProvider { SelfEmploymentDetailsViewModel(repository, link) }
                    f.navigator = SelfEmploymentNavigator()
                }
                is SelfEmploymentRegisterFragment -> f.viewModelProvider = javax.inject.Provider {
                    // The clipboard copy is passed as a function bound to this activity. The two
                    // strings are read at attach time.
                    SelfEmploymentRegisterViewModel(repository, ::copyToClipboard, getString(R.string.self_employment_copied),
                        getString(R.string.self_employment_tax_app_package), link)
                }
            }
        }
    }
}
