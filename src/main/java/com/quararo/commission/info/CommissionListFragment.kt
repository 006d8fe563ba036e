/*
 * Shows a commission screen made of a warning card, a list of commission blocks, a car and tariff
 * block and a list of recommendations, all redrawn from one state object. State from
 * CommissionListViewModel is collected and passed to render, which starts one delayed transition
 * and then updates each block in a fixed order. Clicks on the blocks go through companion
 * functions that turn them into view-model actions. One-off effects come back through a separate
 * observable and become navigation or an opened link. Errors go through a third observable and are
 * shown as hypertext.
 */
package com.quararo.commission.info

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.animation.doOnStart
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import commission.R
import commission.databinding.FragmentCommissionListBinding
import commission.databinding.ItemCommissionRecommendationBinding
import common.handleHypertext
import common.init
import common.openUrl
import common.toHypertextString
import di.InstanceProvider
import dimensions.dpToPx
import dimensions.spToPx
import extensions.repeatOnStarted
import extensions.setImageUrl
import kotlinx.coroutines.launch
import model.AutoTariff
import model.Commission
import model.Commissions
import navigation.navigate
import recycler.AdapterBuilder
import recycler.DelegationAdapter
import recycler.ItemDelegate
import recycler.spaceItemDecoration
import transitions.ChangeTextTransition
import viewbinding.viewBinding
import kotlin.math.max
import core.R as CoreR
import design.R as DesignR
import localization.R as StringsR

class CommissionListFragment : BaseFragment(R.layout.fragment_commission_list) {

    /**
     * Must be assigned before viewModel is first read; reading a lateinit field that is still
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelProvider: InstanceProvider<CommissionListViewModel>

    private val viewModel: CommissionListViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                /**
                 * Returns the provider's instance whatever modelClass is asked for, so this
                 * factory only works for CommissionListViewModel.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    @Suppress("UNCHECKED_CAST")
                    return viewModelProvider.get() as T
                }
            }
        },
    )

    private val binding by viewBinding { FragmentCommissionListBinding.bind(requireView()) }

    /**
     * Expanded flag from the previous bindCommissions call, or null before the first one; it is
     * compared with the new flag to decide whether the chevron animates.
     */
    private var lastExpanded: Boolean? = null

    /**
     * Built once per fragment, so it outlives each view; onDestroyView detaches it from the
     * RecyclerView.
     */
    private val adapter: DelegationAdapter = AdapterBuilder(emptyList()).apply {
        add(
            ItemDelegate<Commission.Recommendation>().apply {
                itemClass = Commission.Recommendation::class.java
                layoutRes = R.layout.item_commission_recommendation
                content { recommendation ->
                    val itemBinding = ItemCommissionRecommendationBinding.bind(itemView)

                    // The icon view is hidden when there is no URL, so only the title shows.
                    if (recommendation.iconUrl != null) {
                        itemBinding.ivIcon.setImageUrl(recommendation.iconUrl)
                        itemBinding.ivIcon.isVisible = true
                    } else {
                        itemBinding.ivIcon.isVisible = false
                    }

                    itemBinding.tvTitle.text = recommendation.title
                    itemBinding.root.setOnClickListener {
                        onRecommendationClick(this@CommissionListFragment, recommendation, it)
                    }
                }
            },
        )
    }.build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.init(StringsR.string.commission_title, onBackClick = { this@CommissionListFragment.requireActivity().finish() })
        binding.rvRecommendations.adapter = adapter
        // Turns off RecyclerView's own item animations; render animates content changes through
        // TransitionManager.
        binding.rvRecommendations.itemAnimator = null
        // Adds 16dp of space on every item whose position is above 0, so only the first item has
        // none.
        binding.rvRecommendations.addItemDecoration(
            spaceItemDecoration(
                requireContext(),
                requireContext().dpToPx(16),
            ) { _: Commission.Recommendation, position: Int -> position > 0 },
        )

        // State is collected inside viewLifecycleOwner.repeatOnStarted, tied to the view's
        // lifecycle rather than the fragment's.
        viewLifecycleOwner.repeatOnStarted {
            launch {
                viewModel.state.collect(::render)
            }
        }

        viewModel.effects.observe(viewLifecycleOwner, ::handleEffect)
        // If toHypertextString yields null, the error is dropped and nothing is shown.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            requireContext().toHypertextString(error)?.let { handleHypertext(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this the RecyclerView of the destroyed view stays attached to the adapter field.
        binding.rvRecommendations.adapter = null
    }

    private fun render(state: CommissionListViewModel.State) {
        // While loading, the toolbar indicator shows when there is content and the centered
        // progress shows when there is none.
        progressIndicator.isVisible = state.hasContent && state.isLoading
        binding.pbEmptyProgress.isVisible = !state.hasContent && state.isLoading
        binding.content.isVisible = state.hasContent

        // Without content the blocks are left as they were and no transition starts.
        if (!state.hasContent) {
            return
        }

        // Bounds change together with a fade-out followed by a fade-in
        val transition = TransitionSet().apply {
            addTransition(
                ChangeBounds().apply {
                    setDuration(350L)
                },
            )

            addTransition(
                TransitionSet().apply {
                    // The two fades run in sequence, 175 + 175 = 350 ms, which matches the
                    // ChangeBounds duration.
                    addTransition(
                        Fade(Fade.OUT).apply {
                            setDuration(175L)
                        },
                    )

                    addTransition(
                        Fade(Fade.IN).apply {
                            setDuration(175L)
                        },
                    )

                    setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                },
            )

            addTransition(
                ChangeTextTransition().apply {
                    setDuration(175L)
                    setChangeBehavior(3)
                },
            )
        }

        // This must run before the bind calls below, because the transition captures the view
        // state and animates the changes made after it.
        TransitionManager.beginDelayedTransition(binding.content, transition)

        bindWarning(state.warning)
        bindCommissions(state.commissions)
        bindAutoTariff(state.autoTariff)
        bindRecommendations(state.recommendations)
    }

    private fun bindAutoTariff(autoTariff: AutoTariff?) {
        if (autoTariff == null) {
            binding.cvAutoTariffBlock.isVisible = false
            return
        }

        binding.cvAutoTariffBlock.isVisible = true
        binding.tvAutoName.text = autoTariff.auto.name
        binding.tvAutoTitle.text = autoTariff.auto.title
        binding.ivChangeAuto.isVisible = autoTariff.canChangeAuto
        binding.clAuto.setOnClickListener { onAutoTariffClick(this@CommissionListFragment, it) }
        binding.tvTariff.text = autoTariff.tariff.title
        binding.ivChangeTariff.isVisible = autoTariff.canChangeTariff
        binding.clTariff.setOnClickListener { onChangeTariffClick(this@CommissionListFragment, it) }
        binding.bCalculate.isVisible = autoTariff.canCalculate
        binding.bCalculate.setOnClickListener { onCalculateClick(this@CommissionListFragment, it) }
        binding.tvCalculatorInfo.isVisible = autoTariff.isCalculatorInfoVisible
    }

    private fun bindCommissions(commissions: Commissions?) {
        if (commissions == null) {
            binding.cvCommissionsBlock.isVisible = false
            return
        }

        binding.cvCommissionsBlock.isVisible = true

        // A single width shared by every commission view, so their columns line up.
        val width = measureCommissionWidth(requireContext(), commissions.items)
        // items must hold at least one entry; with an empty list this throws
        // IndexOutOfBoundsException.
        val firstCommission = commissions.items[0]
        binding.firstCommission.setup(firstCommission, width)

        val remainedCommissions = commissions.items.drop(1)

        // Container children are reused and added but never removed. For example, 5 items give 4
        // remaining; with 2 children, 2 more views are added with 16dp top padding.
        if (remainedCommissions.size > binding.commissionsContainer.childCount) {
            repeat(remainedCommissions.size - binding.commissionsContainer.childCount) {
                binding.commissionsContainer.addView(
                    CommissionView(requireContext()).apply {
                        updatePadding(top = requireContext().dpToPx(16))
                    },
                )
            }
        }

        // Every child of commissionsContainer must be a CommissionView, or this cast throws.
        val remainedViews = binding.commissionsContainer.children
            .take(remainedCommissions.size)
            .map { it as CommissionView }
            .toList()

        // Children past the needed count are hidden rather than removed. For example, 3 remaining
        // items with 5 children leave the last 2 hidden.
        for (view in binding.commissionsContainer.children.drop(remainedCommissions.size)) {
            view.isVisible = false
        }

        for ((commission, commissionView) in remainedCommissions.zip(remainedViews)) {
            commissionView.setup(commission, width)
            commissionView.isVisible = true
        }

        val wasExpanded = lastExpanded
        lastExpanded = commissions.isExpanded

        if (commissions.isExpanded) {
            binding.bExpand.setText(StringsR.string.collapse)

            // An icon is animated only when one is already set; on the first bind, the icon is set
            // directly. The animation runs only when isExpanded has changed.
            if (binding.bExpand.icon == null) {
                binding.bExpand.setIconResource(DesignR.drawable.ic_chevron_up)
            } else if (wasExpanded != commissions.isExpanded) {
                animateButtonIcon(binding.bExpand, DesignR.drawable.ic_chevron_up)
            }
        } else {
            binding.bExpand.setText(StringsR.string.show_more)

            if (binding.bExpand.icon == null) {
                binding.bExpand.setIconResource(DesignR.drawable.ic_chevron_down)
            } else if (wasExpanded != commissions.isExpanded) {
                animateButtonIcon(binding.bExpand, DesignR.drawable.ic_chevron_down)
            }
        }

        binding.bExpand.isVisible = commissions.isExpandable
        // The listener is set again on each bind, even while the button is hidden.
        binding.bExpand.setOnClickListener { onExpandClick(this@CommissionListFragment, it) }
    }

    private fun bindRecommendations(recommendations: List<Commission.Recommendation>) {
        // The header and card hide together when the list is empty; the adapter still receives the
        // empty list.
        binding.tvRecommendationsHeader.isVisible = recommendations.isNotEmpty()
        binding.cvRecommendations.isVisible = recommendations.isNotEmpty()
        adapter.setItems(recommendations)
    }

    private fun bindWarning(warning: Commission.Warning?) {
        if (warning == null) {
            binding.cvWarning.isVisible = false
            return
        }

        binding.cvWarning.isVisible = true
        binding.tvWarning.text = warning.text
        // The listener is attached to cvWarning.
        binding.cvWarning.setOnClickListener { onWarningClicked(this, warning, it) }
    }

    /**
     * Calculator navigation carries both ids and display names of the car and tariff. A
     * recommendation opens its link directly instead of navigating.
     */
    private fun handleEffect(effect: CommissionListViewModel.Effect) {
        when (effect) {
            is CommissionListViewModel.Effect.OpenAutoTariff -> {
                navigate(CommissionListFragmentDirections.toAutoTariff())
            }

            is CommissionListViewModel.Effect.OpenTariffs -> {
                navigate(CommissionListFragmentDirections.toTariffs())
            }

            is CommissionListViewModel.Effect.OpenCalculator -> {
                navigate(
                    CommissionListFragmentDirections.toCalculator(
                        autoId = effect.auto.id,
                        autoName = effect.auto.name,
                        tariffId = effect.tariff.id,
                        tariffTitle = effect.tariff.title,
                    ),
                )
            }

            is CommissionListViewModel.Effect.OpenRecommendation -> {
                requireContext().openUrl(effect.recommendation.link)
            }
        }
    }

    /**
     * Each line is measured with a 16sp paint, or a 24sp paint when highlighted, and the widest
     * width plus 4dp is returned. For example, lines of 120 px and 180 px at density 2 give 180 +
     * 8 = 188. The lazy delegates build a paint only when some line needs it.
     */
    private fun measureCommissionWidth(context: Context, commissions: List<Commission>): Int {
        val regularPaint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = ResourcesCompat.getFont(requireContext(), DesignR.font.medium)
                textSize = context.spToPx(16)
            }
        }

        val boldPaint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = ResourcesCompat.getFont(requireContext(), DesignR.font.medium)
                textSize = context.spToPx(24)
            }
        }

        var width = 0
        for (commission in commissions) {
            for (line in commission.lines) {
                val paint = if (line.isHighlighted) boldPaint else regularPaint
                width = max(width, measureTextWidth(line.text, paint))
            }
        }

        return width + context.dpToPx(4)
    }

    /**
     * Returns the width of the text's tight bounding box, not its advance width, so leading and
     * trailing spacing is not counted.
     */
    private fun measureTextWidth(text: String, paint: Paint): Int {
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.width()
    }

    /**
     * Fades the current icon's alpha from 255 to 0 over 175 ms, then from 0 to 255. The new
     * resource is set when the fade-in starts, so the swap happens while the icon is invisible.
     */
    private fun animateButtonIcon(button: MaterialButton, iconRes: Int) {
        val fadeOut = ValueAnimator.ofInt(255, 0).setDuration(175L)
        fadeOut.addUpdateListener {
            onFadeOutUpdate(button, it)
        }

        val fadeIn = ValueAnimator.ofInt(0, 255).setDuration(175L)
        fadeIn.doOnStart { button.setIconResource(iconRes) }
        fadeIn.addUpdateListener {
            onFadeInUpdate(button, it)
        }

        AnimatorSet().apply {
            playSequentially(fadeOut, fadeIn)
            start()
        }
    }

    /**
     * Does nothing when the button has no icon.
     */
    private fun onFadeOutUpdate(button: MaterialButton, animation: ValueAnimator) {
        val icon = button.icon ?: return
        val value = animation.animatedValue as Int
        icon.alpha = value
    }

    /**
     * Runs on the icon set in the fade-in's start callback, so the new chevron fades in from alpha
     * 0.
     */
    private fun onFadeInUpdate(button: MaterialButton, animation: ValueAnimator) {
        val icon = button.icon ?: return
        val value = animation.animatedValue as Int
        icon.alpha = value
    }

    companion object {
        /**
         * The click handlers take the fragment explicitly and send a matching action to its view
         * model. The clicked view is passed in but not used.
         */
        private fun onAutoTariffClick(fragment: CommissionListFragment, view: View) {
            fragment.viewModel.onAction(CommissionListViewModel.Action.AutoTariffClicked)
        }

        private fun onChangeTariffClick(fragment: CommissionListFragment, view: View) {
            fragment.viewModel.onAction(CommissionListViewModel.Action.ChangeTariffClicked)
        }

        private fun onCalculateClick(fragment: CommissionListFragment, view: View) {
            fragment.viewModel.onAction(CommissionListViewModel.Action.CalculateClicked)
        }

        private fun onExpandClick(fragment: CommissionListFragment, view: View) {
            fragment.viewModel.onAction(CommissionListViewModel.Action.ExpandClicked)
        }

        /**
         * Only the recommendation's link goes into the action, not the whole item.
         */
        private fun onRecommendationClick(fragment: CommissionListFragment, item: Commission.Recommendation, view: View) {
            fragment.viewModel.onAction(CommissionListViewModel.Action.RecommendationClicked(item.link))
        }

        /**
         * Unlike the recommendation click, the whole warning object goes into the action.
         */
        private fun onWarningClicked(fragment: CommissionListFragment, item: Commission.Warning, view: View) {
            fragment.viewModel.onAction(CommissionListViewModel.Action.WarningClicked(item))
        }
    }

    /**
     * Looked up by a core id on every access instead of being cached, so it is only valid while
     * the view exists.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(CoreR.id.toolbar)

    /**
     * The loading indicator shown while content is present, found by a core id on each access.
     */
    private val progressIndicator: LinearProgressIndicator
        get() {
            return binding.root.findViewById(CoreR.id.progress)
        }
}
