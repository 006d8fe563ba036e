/*
 * Runs the splash screen. It builds a SplashViewModel from many dependency components, watches its
 * state and its one-off messages, and turns them into UI: a network-problem overlay, dialogs,
 * navigation to the main activity, the welcome screen or the next step, or an error screen
 * launched for a result. The view model is created lazily through a chain of small provider
 * classes, and it is stored in the fragment's own ViewModelStore with the fragment's default
 * creation extras. The navigator is looked up lazily in a dependency map exposed by the context or
 * the application. Both observers are registered in onViewCreated.
 */
package com.quararo.login.splash

import account.accountComponent
import analytics.analyticsComponent
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import animation.animateAppearance
import api.ApiException
import app.appComponent
import app.appComponentFrom
import auth.LoginTimeoutException
import auth.authComponent
import base.BaseFragment
import chat.chatComponent
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.screen.login_impl.R
import com.priravik.screen.login_impl.databinding.LayoutSplashFragmentBinding
import config.configComponent
import core.R as CoreR
import di.DependenciesProvider
import dialogs.AppDialog
import documents.documentsComponent
import java.io.IOException
import location.locationComponent
import login.NavigatorHolder
import login.loginComponent
import navigation.navigateTo
import network.networkComponent
import notifications.notificationsComponent
import timber.log.Timber
import orders.ordersComponent
import payments.paymentsComponent
import permissions.permissionChecker
import profile.profileComponent
import session.SessionChecker
import statistics.statisticsComponent
import tariffs.tariffsComponent
import utils.openUrl
import utils.showToast
import viewbinding.viewBinding
import windowinsets.doOnApplyWindowInsets

class SplashFragment : BaseFragment(R.layout.layout_splash_fragment) {
    /**
     * Resolved on first access to navigator rather than at construction, because
     * DependencyProvider calls requireContext(), which fails before the fragment is attached.
     */
    private val navigatorDelegate = lazy(LazyThreadSafetyMode.NONE) { DependencyProvider(this).invoke() }

    /**
     * The owner is the fragment itself, so the view model lives in this fragment's store.
     */
    private val viewModelOwnerDelegate: Lazy<ViewModelStoreOwner> =
        lazy(LazyThreadSafetyMode.NONE, ViewModelStoreOwnerProvider(FragmentProvider(this)))

    /**
     * No extras producer is passed, so the owner's default extras are used. The factory lambda
     * ignores the extras it receives and calls createViewModel(), which needs requireContext(), so
     * viewModel must not be read before attach.
     */
    private val viewModelDelegate = createViewModelLazy(
        SplashViewModel::class,
        ViewModelStoreProvider(viewModelOwnerDelegate),
        CreationExtrasProvider(null, viewModelOwnerDelegate),
        ViewModelFactoryProvider { createViewModel() }
    )

    /**
     * Binds to requireView(), so binding is only usable while the fragment's view exists.
     */
    private val bindingDelegate = viewBinding(this) { LayoutSplashFragmentBinding.bind(requireView()) }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * fragment is created, as the Activity Result API requires.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onLauncherResult(it)
    }

    /**
     * The host activity's intent is forwarded to the navigator and to MainActivity.newIntent so
     * that the next screen sees how the app was launched.
     */
    private fun getLaunchIntent(): Intent = requireActivity().intent

    private fun showExitDialog() {
        AppDialog.Builder(requireContext())
            .message(CoreR.string.splash_exit_message)
            .positiveButton(CoreR.string.exit)
            .onPositiveClick { requireActivity().finish() }
            .show()
    }

    private fun showLoadError(e: Throwable) {
        // The view model is told the error has been consumed before the dialog appears. Retry is
        // then routed back to it.
        viewModel.onErrorShown()
        val isLoginTimeout = e is LoginTimeoutException
        AppDialog.Builder(requireContext())
            .title(CoreR.string.error)
            .message(
                when {
                    isLoginTimeout -> CoreR.string.login_timeout_message
                    e is ApiException -> CoreR.string.server_error_message
                    e is IOException -> CoreR.string.network_error_message
                    else -> CoreR.string.unknown_error_message
                }
            )
            .positiveButton(CoreR.string.retry)
            .onPositiveClick { viewModel.onRetryClick() }
            .show()
        // The link is opened after the dialog is shown, and only for a timeout whose link is not
        // blank.
        if (isLoginTimeout) {
            val error = e as LoginTimeoutException
            // The error may carry a link that is opened right away
            if (!error.link.isBlank()) {
                openUrl(requireContext(), error.link) {
                    showToast(this, getString(CoreR.string.link_open_error))
                }
            }
        }
    }

    /**
     * Components are fetched now. Many dependencies are handed over as Lazy, so their objects are
     * built only when the view model first reads them. appConfig, userConfig and the profile are
     * read as `.value` snapshots at this moment.
     */
    private fun createViewModel(): SplashViewModel {
        val context = requireContext()
        val loginComponent = loginComponent(context)
        val accountComponent = accountComponent(context)
        val configComponent = configComponent(context)
        val locationComponent = locationComponent(context)
        val profileComponent = profileComponent(context)
        val appContext = appComponent(context).appContext
        val deviceSettings = appComponent(context).deviceSettings
        val appConfig = configComponent.appConfig.value
        val userConfig = configComponent.userConfig.value
        val loginRepository = loginComponent.loginRepository
        // Built here from the user repository and the profile value current at creation.
        val sessionChecker = SessionChecker(accountComponent.userRepository, profileComponent.profile.value)
        val loginSettings = loginComponent.loginSettings
        val permissionChecker = permissionChecker(requireContext())
        val loginAnalytics = loginComponent.loginAnalytics
        val sessionRepository = authComponent(context).lazySessionRepository
        val ordersRepository = ordersComponent(context).lazyOrdersRepository
        val paymentsRepository = lazy { paymentsComponent(context).paymentsRepository }
        val notificationsRepository = lazy { notificationsComponent(context).notificationsRepository }
        val locationProvider = lazy { locationComponent.locationProvider }
        val locationMonitor = lazy { locationComponent.locationMonitor }
        val tariffsRepository = tariffsComponent(context).lazyTariffsRepository
        val chatRepository = lazy { chatComponent(context).chatRepository }
        val documentsRepository = documentsComponent(context).lazyDocumentsRepository
        val analyticsTracker = analyticsComponent(context).lazyAnalyticsTracker
        val statisticsRepository = statisticsComponent(context).lazyStatisticsRepository
        val connectionMonitor = networkComponent(context).lazyConnectionMonitor
        // Arguments are positional and must match SplashViewModel's constructor order.
        return SplashViewModel(
            accountComponent,
            appContext,
            deviceSettings,
            appConfig,
            loginRepository,
            sessionChecker,
            loginAnalytics,
            permissionChecker,
            userConfig,
            sessionRepository,
            ordersRepository,
            paymentsRepository,
            notificationsRepository,
            locationProvider,
            locationMonitor,
            tariffsRepository,
            chatRepository,
            documentsRepository,
            analyticsTracker,
            loginSettings,
            statisticsRepository,
            connectionMonitor
        )
    }

    /**
     * Only the container is padded by the system-bar insets, so its content stays clear of the
     * status and navigation bars; the overlay view is left unpadded.
     */
    private fun applySystemInsets(insets: WindowInsetsCompat) {
        val systemInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        binding.vNetworkProblemsContainer.setPadding(
            systemInsets.left,
            systemInsets.top,
            systemInsets.right,
            systemInsets.bottom
        )
    }

    /**
     * A null or blank message hides both views. For example, "   " hides them, although the text
     * is still set to the blanks.
     */
    private fun updateNetworkOverlay(state: SplashViewModel.State) {
        val networkProblem: String? = state.networkProblem
        binding.vNetworkProblemsOverlay.isVisible = !networkProblem.isNullOrBlank()
        binding.vNetworkProblemsContainer.isVisible = !networkProblem.isNullOrBlank()
        binding.tvNetworkProblems.text = networkProblem
    }

    /**
     * Each message type maps to exactly one UI action.
     */
    private fun handleViewModelMessage(msg: SplashViewModel.Message) {
        Timber.tag("TAG").d("SplashFragment: msg.observe = $msg")
        when (msg) {
            is SplashViewModel.Message.ShowExitDialog -> showExitDialog()
            is SplashViewModel.Message.ShowLoadError -> showLoadError(msg.error)
            is SplashViewModel.Message.Recreate -> requireActivity().recreate()
            is SplashViewModel.Message.NavigateToMain -> navigateToMain()
            is SplashViewModel.Message.NavigateWithMessage -> navigateWithMessage(msg.message)
            is SplashViewModel.Message.NavigateToWelcome -> navigateToWelcome()
            is SplashViewModel.Message.NavigateWithFlag -> navigateWithFlag(msg.flag)
            is SplashViewModel.Message.ShowErrorScreen ->
                activityLauncher.launch(navigator.createErrorIntent(requireContext(), msg.errorText))
        }
    }

    /**
     * The navigator gets the launch intent and an optional message. The splash activity then
     * finishes.
     */
    private fun navigateWithMessage(message: String?) {
        navigator.navigate(requireContext(), getLaunchIntent(), message)
        requireActivity().finish()
    }

    private fun navigateWithFlag(flag: Boolean) {
        // The message's flag goes first; the second argument is always true from this screen.
        val action = SplashFragmentDirections.actionToNextStep(flag, true)
        navigateTo(this, action)
    }

    private fun navigateToWelcome() {
        navigateTo(this, SplashFragmentDirections.actionToWelcome())
    }

    /**
     * Starts the main activity with the original launch intent, then finishes the splash activity.
     */
    private fun navigateToMain() {
        requireContext().startActivity(MainActivity.newIntent(requireContext(), getLaunchIntent()))
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The padding is re-applied whenever insets are dispatched to the root.
        binding.root.doOnApplyWindowInsets { _, insets, _, _ -> applySystemInsets(insets) }
        // The logo animation is skipped entirely when the device settings disable animation.
        if (!appComponentFrom(this).deviceSettings.isAnimationDisabled) {
            animateAppearance(binding.ivLogo)
        }

        // Both observers are bound to viewLifecycleOwner, so they follow the view rather than the
        // fragment instance.
        viewModel.state.observe(viewLifecycleOwner) { updateNetworkOverlay(it) }
        viewModel.messages.observe(viewLifecycleOwner) { handleViewModelMessage(it) }
    }

    /**
     * Reads through the viewBinding delegate each time it is accessed.
     */
    private val binding: LayoutSplashFragmentBinding get() = bindingDelegate.getValue(this, ::binding)

    private val navigator: NavigatorHolder
        get() = navigatorDelegate.value

    private val viewModel: SplashViewModel
        get() = viewModelDelegate.value

    /**
     * The result's contents are ignored; only the view model is notified that the error screen
     * returned.
     */
    private fun onLauncherResult(result: ActivityResult) {
        viewModel.onResultReceived()
    }

    /**
     * Exposes this fragment as a () -> Fragment for the owner provider.
     */
    private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
        override fun invoke(): Fragment = fragment
    }

    /**
     * The fragment itself serves as the ViewModelStoreOwner.
     */
    private class ViewModelStoreOwnerProvider(private val fragmentProvider: () -> Fragment) : () -> ViewModelStoreOwner {
        override fun invoke(): ViewModelStoreOwner = fragmentProvider.invoke()
    }

    private class ViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
        /**
         * Reading owner.value forces the lazy owner on the first call.
         */
        override fun invoke(): ViewModelStore = owner.value.viewModelStore
    }

    // Uses the given extras, else the owner's default extras, else empty extras
    private class CreationExtrasProvider(
        private val extrasProducer: (() -> CreationExtras)? = null,
        private val owner: Lazy<ViewModelStoreOwner>
    ) : () -> CreationExtras {
        override fun invoke(): CreationExtras {
            val extras: CreationExtras? = extrasProducer?.let { it() }
            var result: CreationExtras? = extras
            if (result == null) {
                // extras is null
                result = owner.value.let { storeOwner ->
                    if (storeOwner is HasDefaultViewModelProviderFactory)
                        // Fragment implements HasDefaultViewModelProviderFactory, so here the
                        // fragment's default creation extras are returned.
                        storeOwner.defaultViewModelCreationExtras
                    else
                        CreationExtras.Empty
                }
            }
            // Both paths assign a non-null value, so the assertion holds.
            return result!!
        }
    }

    // Looks the navigator up among the dependencies exposed by the context or the application
    private class DependencyProvider(private val fragment: Fragment) : () -> NavigatorHolder {
        override fun invoke(): NavigatorHolder {

            val context = fragment.requireContext()
            val provider = (
                context as? DependenciesProvider
                    ?: context.applicationContext as? DependenciesProvider // use the application context
                        ?: throw Exception("not found ${DependenciesProvider::class.java}")
                ).dependencies[NavigatorHolder::class.java]

            // A missing map entry yields null. For example, an empty map makes dependency null,
            // which is not a NavigatorHolder, so the exception message reads "null is not …".
            val dependency = provider?.invoke()
            if (dependency !is NavigatorHolder)
                throw Exception("$dependency is not ${NavigatorHolder::class.java}")
            else
                return dependency
        }
    }

    /**
     * The factory returns a SplashViewModel whatever modelClass is asked for.
     */
    private class ViewModelFactoryProvider(private val createViewModel: (CreationExtras) -> SplashViewModel) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // The unchecked cast holds because this factory is only requested for
                    // SplashViewModel.
                    return createViewModel(extras) as T
                }
            }
    }
}
