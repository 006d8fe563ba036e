/*
 * Shows a full-screen onboarding promo for intercity directions: an image, a title, a message and
 * one action button, all built from resources and handed to bindAdvertising. Both the system back
 * press and the action button dispatch the same Close message to the store. The store answers with
 * Close news, and handleNews then leaves the screen through onTaxseeBackPressed. While the view
 * exists, the root is padded by the status bar height and the status bar icon appearance is
 * switched. onDestroyView sets that appearance again from the theme.
 */
package com.priravik.shared.feature.order_notifications.directions.onboarding.ui

import advertising.AdvertisingModel
import advertising.bindAdvertising
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import com.priravik.shared.feature.order_notifications.R
import com.priravik.shared.feature.order_notifications.databinding.FragmentIntercityDirectionsOnboardingBinding
import com.priravik.shared.feature.order_notifications.directions.onboarding.presentation.IntercityDirectionsOnboardingMessage
import com.priravik.shared.feature.order_notifications.directions.onboarding.presentation.IntercityDirectionsOnboardingNews
import com.priravik.shared.feature.order_notifications.directions.onboarding.presentation.createIntercityDirectionsOnboardingStore
import com.priravik.tea.bindStore
import com.priravik.tea.lazyStore
import uikit.isDarkTheme as isDarkModeEnabled
import common.onTaxseeBackPressed
import windowinsets.doOnApplyWindowInsets
import localization.R as LocalizationR
import viewbinding.viewBinding

class IntercityDirectionsOnboardingFragment : Fragment(R.layout.fragment_intercity_directions_onboarding) {

    /**
     * The store is created on first access, which happens in onViewCreated through bindStore, or
     * earlier if back is pressed.
     */
    private val store by lazyStore {
        createIntercityDirectionsOnboardingStore(this)
    }

    private val binding by viewBinding {
        FragmentIntercityDirectionsOnboardingBinding.bind(requireView())
    }

    /**
     * Enabled from the start, so it takes over back presses as soon as it is registered in
     * onViewCreated.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            store.dispatch(IntercityDirectionsOnboardingMessage.Ui.Close)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindWindowInsets()

        setupAdvertising()

        // Registered against viewLifecycleOwner, so the callback is removed together with the view
        // and is not left on the activity's dispatcher.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)

        // No render function is passed, so this screen reacts only to news and never to state
        // changes.
        bindStore(store, viewLifecycleOwner, null, ::handleNews)
    }

    private fun bindWindowInsets() {
        // Runs on every insets dispatch, so the padding follows the current status bar height; for
        // example, a 24px top inset gives 24px of top padding.
        binding.root.doOnApplyWindowInsets { view, windowInsets, _, _ ->
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())

            view.updatePadding(top = statusBarInsets.top)

            // Invert the status bar icon appearance while this screen is shown
            val insetsController = WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView)
            insetsController.isAppearanceLightStatusBars = !requireActivity().isDarkModeEnabled()
        }
    }

    private fun setupAdvertising() {
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.intercity_directions_onboarding)
        // The action button's click goes to requestDirections, so the button ends up dispatching
        // the same message as a back press.
        val content = AdvertisingModel(
            AdvertisingModel.Image(drawable = drawable),
            getString(LocalizationR.string.intercity_directions_onboarding_title),
            getString(LocalizationR.string.intercity_directions_onboarding_message),
            null,
            AdvertisingModel.Action(
                getString(LocalizationR.string.intercity_directions_onboarding_action)
            ) { requestDirections() }
        )

        bindAdvertising(binding.advertising, content)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Switch the status bar icon appearance back
        val insetsController = WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView)
        // The appearance is read from the theme again here, while the activity is still attached
        // in onDestroyView.
        insetsController.isAppearanceLightStatusBars = requireContext().isDarkModeEnabled()
    }

    private fun requestDirections() {
        store.dispatch(IntercityDirectionsOnboardingMessage.Ui.Close)
    }

    private fun handleNews(news: IntercityDirectionsOnboardingNews) {
        when (news) {
            IntercityDirectionsOnboardingNews.Close -> {
                // The callback is turned off first, so that a back navigation going through the
                // activity's dispatcher is not caught here again and does not dispatch another
                // Close.
                backPressedCallback.isEnabled = false
                onTaxseeBackPressed()
            }
        }
    }

}
