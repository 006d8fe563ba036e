/*
 * Walks the user through a three-step multi-orders onboarding driven by a store. Button clicks
 * dispatch Next, Back and Close actions. Each state comes back to render, which picks the text and
 * image for the current step and updates the step indicator; the Back news navigates up. The store
 * is given a canClose flag read from the fragment arguments. While the view exists, the root is
 * padded below the status bar and the status-bar appearance follows the theme; onDestroyView sets
 * that flag to the opposite value.
 */
package com.priravik.shared.feature.active_orders.onboarding.ui

import activeorders.Layouts
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import coil.load
import com.priravik.shared.feature.active_orders.databinding.FragmentMultiOrdersOnboardingBinding
import com.priravik.shared.feature.active_orders.onboarding.presentation.MultiOrdersOnboardingAction
import com.priravik.shared.feature.active_orders.onboarding.presentation.MultiOrdersOnboardingNews
import com.priravik.shared.feature.active_orders.onboarding.presentation.MultiOrdersOnboardingState
import com.priravik.shared.feature.active_orders.onboarding.presentation.multiOrdersOnboardingStore
import com.priravik.tea.bind
import com.priravik.tea.storeDelegate
import dimens.dp
import windowinsets.doOnApplyWindowInsets as updateLayoutWithInsets
import strings.Strings
import uikit.addBottomButtonMargin
import uikit.isDarkTheme
import variants.ImageVariant
import viewbinding.viewBinding

internal class MultiOrdersOnboardingFragment : Fragment(Layouts.fragmentMultiOrdersOnboarding) {
    private val store by storeDelegate {
        // A missing arguments bundle or a missing key both give false.
        multiOrdersOnboardingStore(this, arguments?.getBoolean("canClose") ?: false)
    }

    private val binding: FragmentMultiOrdersOnboardingBinding by viewBinding { FragmentMultiOrdersOnboardingBinding.bind(requireView()) }

    /**
     * Holds string resource ids rather than text, so render resolves them with getString at
     * display time.
     */
    data class Onboarding(
        @StringRes
        val title: Int,
        @StringRes
        val description: Int,
        @StringRes
        val buttonText: Int,
        val imageUrl: String
    )

    /**
     * Steps are 1-based: steps 1 and 2 use the Next label, step 3 uses the Finish label, and any
     * other value yields null, so render draws nothing. The image URL embeds variant.suffix,
     * giving one image per step for each ImageVariant.
     */
    private fun contentFor(step: Int, variant: ImageVariant): Onboarding? =
        when (step) {
            1 -> Onboarding(
                title = Strings.multiOrdersOnboardingTitle1,
                description = Strings.multiOrdersOnboardingDescription1,
                buttonText = Strings.onboardingNext,
                imageUrl = "https://cdn.media.example/m/img/add_passing_order/onboarding_1_${variant.suffix}.png"
            )

            2 -> Onboarding(
                title = Strings.multiOrdersOnboardingTitle2,
                description = Strings.multiOrdersOnboardingDescription2,
                buttonText = Strings.onboardingNext,
                imageUrl = "https://cdn.media.example/m/img/add_passing_order/onboarding_2_${variant.suffix}.png"
            )

            3 -> Onboarding(
                title = Strings.multiOrdersOnboardingTitle3,
                description = Strings.multiOrdersOnboardingDescription3,
                buttonText = Strings.onboardingFinish,
                imageUrl = "https://cdn.media.example/m/img/add_passing_order/onboarding_3_${variant.suffix}.png"
            )

            else -> null
        }

    private fun handleNews(news: MultiOrdersOnboardingNews) {
        when (news) {
            MultiOrdersOnboardingNews.Back -> findNavController().navigateUp()
        }
    }

    private fun render(state: MultiOrdersOnboardingState) {
        // Nothing is drawn until the state has an image variant; a step outside 1 to 3 also leaves
        // the views as they were.
        val variant = state.variant ?: return
        val content = contentFor(state.step, variant) ?: return

        binding.tvTitle.text = getString(content.title)
        binding.tvDescription.text = getString(content.description)
        binding.bNext.text = getString(content.buttonText)
        // Back is hidden only on the first step; for example, step 2 shows Back and step 1 does
        // not.
        binding.bBack.isVisible = state.step > 1
        binding.bClose.isVisible = state.canClose
        // The indicator takes a 0-based index while state.step is 1-based, so step 3 becomes index
        // 2. The count is set and a layout requested before the index is applied.
        binding.vStepIndicator.setStepCount(state.stepCount)
        binding.vStepIndicator.requestLayout()
        binding.vStepIndicator.setCurrentStepIndex(state.step - 1)

        // The picture is hidden if loading fails and shown again on success, and
        // lifecycle(viewLifecycleOwner) ties the request to this view rather than to the fragment.
        binding.ivPicture.load(content.imageUrl) {
            listener(onError = { _, _ ->
                binding.ivPicture.isVisible = false
            }, onSuccess = { _, _ ->
                binding.ivPicture.isVisible = true
            })
            lifecycle(viewLifecycleOwner)
        }
    }

    private fun setupWindowInsets() {
        // Pads the root by the status-bar top inset so content starts below it, and turns on light
        // status-bar appearance only when the theme is not dark.
        binding.root.updateLayoutWithInsets { v, windowInsets, _, _ ->
            val inset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.updatePadding(top = inset.top)
            val windowInsetsControllerCompat = WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView)
            windowInsetsControllerCompat.isAppearanceLightStatusBars = !requireContext().isDarkTheme()
        }
    }

    private fun applyButtonPadding() {
        val context = requireContext()
        // 18 is converted by dp for the current context and applied as the bottom margin of both
        // the Next and Back buttons.
        val margin = context.dp(18)
        binding.bNext.addBottomButtonMargin(margin)
        binding.bBack.addBottomButtonMargin(margin)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sets the status-bar appearance flag to the theme's dark value, the inverse of what the
        // inset callback sets while this screen is shown.
        val windowInsetsControllerCompat = WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView)
        windowInsetsControllerCompat.isAppearanceLightStatusBars = requireContext().isDarkTheme()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyButtonPadding()
        setupWindowInsets()
        binding.bNext.setOnClickListener { store.dispatch(MultiOrdersOnboardingAction.Ui.NextClick) }
        binding.bBack.setOnClickListener { store.dispatch(MultiOrdersOnboardingAction.Ui.BackClick) }
        binding.bClose.setOnClickListener { store.dispatch(MultiOrdersOnboardingAction.Ui.CloseClick) }
        // Bound last, after the listeners and insets are in place, and to viewLifecycleOwner so
        // rendering follows this view's lifecycle.
        store.bind(viewLifecycleOwner, ::render, ::handleNews)
    }
}
