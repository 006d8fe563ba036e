/*
 * Shows commission information as a list with a header and detail rows, plus an optional share
 * block, all driven by CommissionInfoViewModel. State emissions set the progress indicator, the
 * adapter's items and the share button, while one-off effects trigger toasts, error displays,
 * sharing and navigation. Taps on detail rows and on the share button go back to the view model as
 * actions rather than being handled here. The header text comes from navigation arguments, not
 * from state. The adapter lives as long as the fragment, so it is detached from the RecyclerView
 * when the view is destroyed.
 */
package com.quararo.commission.calculator

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import com.quararo.commission.calculator.CommissionInfoViewModel.Action
import com.quararo.commission.calculator.CommissionInfoViewModel.Effect
import commission.R
import databinding.FragmentCommissionInfoBinding
import databinding.ItemCommissionDetailBinding
import databinding.ViewCommissionInfoHeaderBinding
import helpers.ContextHelper
import helpers.FragmentHelper
import helpers.ToastHelper
import helpers.ToolbarHelper
import items.CommissionDetailItem
import items.CommissionHeaderItem
import javax.inject.Inject
import models.CommissionSummary
import navigation.CommissionNavigator
import recycler.ItemDelegateBuilder
import recycler.ItemsAdapterBuilder
import recycler.cardGroupItemDecoration
import units.DimensionHelper
import viewbinding.viewBinding
import strings.R as StringsR
import ui.R as UiR

class CommissionInfoFragment : BaseFragment(R.layout.fragment_commission_info) {
    @Inject lateinit var navigator: CommissionNavigator
    @Inject lateinit var viewModelFactory: CommissionInfoViewModel.Factory

    private val args by navArgs<CommissionArgs>()
    // Creates the view model through the injected factory, passing a SavedStateHandle built from the creation extras
    private val viewModel: CommissionInfoViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }

    /**
     * The bind lambda calls requireView(), so the binding can only be reached while the fragment
     * has a view.
     */
    private val binding by viewBinding { FragmentCommissionInfoBinding.bind(requireView()) }
    private fun findToolbar() = binding.root.findViewById<Toolbar>(UiR.id.toolbar)
    private fun findProgress() = binding.root.findViewById<View>(UiR.id.progress)

    /**
     * The header ignores its list item and reads the title and description from the navigation
     * arguments.
     */
    private fun bindHeader(view: View) {
        val header = ViewCommissionInfoHeaderBinding.bind(view)
        val title = args.title
        // A null or blank title hides the title view instead of formatting it.
        if (!title.isNullOrBlank()) {
            header.tvTitle.visibility = View.VISIBLE
            header.tvTitle.text = getString(StringsR.string.commission_info_title, title)
        } else {
            header.tvTitle.visibility = View.GONE
        }
        // With description "X" the summary is the formatted description, a newline, then the fixed
        // summary string; with a null or blank description it is only the summary string.
        val summary = buildString {
            val description = args.description
            if (!description.isNullOrBlank()) {
                append(getString(StringsR.string.commission_info_description, description))
                append('\n')
            }
            append(getString(StringsR.string.commission_info_summary))
        }
        header.tvSummary.text = summary
    }

    private fun bindDetail(view: View, item: CommissionDetailItem) {
        val detail = ItemCommissionDetailBinding.bind(view)
        detail.titleView.text = item.detail.title
        detail.tvDescription.text = item.detail.description ?: ""
        // Null or blank descriptions get empty text and are hidden.
        detail.tvDescription.isVisible = !item.detail.description.isNullOrBlank()
        detail.linkView.text = item.detail.link?.text ?: ""
        // Rows without a link hide the link group and are disabled.
        detail.groupDetails.isVisible = item.detail.link != null
        detail.root.isEnabled = item.detail.link != null
        detail.root.setOnClickListener { viewModel.onAction(Action.OpenDetail(item)) }
    }

    /**
     * Built once per fragment instance, with one delegate per item class, so submitted items of
     * other classes have no matching delegate here.
     */
    private val adapter = ItemsAdapterBuilder(emptyList()).apply {
        add(ItemDelegateBuilder<CommissionHeaderItem>().apply {
            itemClass(CommissionHeaderItem::class.java)
            layout(R.layout.view_commission_info_header)
            content { _ -> bindHeader(itemView) }
        })
        add(ItemDelegateBuilder<CommissionDetailItem>().apply {
            itemClass(CommissionDetailItem::class.java)
            layout(R.layout.item_commission_detail)
            content { item -> bindDetail(itemView, item) }
        })
    }.build()

    private fun setupList() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(cardGroupItemDecoration(requireContext()) {
            // Every position gets the 16dp card value and the -8dp item value, and the corner
            // radius predicate returns false for all positions.
            card(DimensionHelper.dp(requireContext(), 16)) { _, _ -> true }
            items(-DimensionHelper.dp(requireContext(), 8)) { _, _ -> true }
            // Only the last position matches here, for example position 4 when there are 5 items.
            items(-DimensionHelper.dp(requireContext(), 16)) { _, position -> position == adapter.itemCount - 1 }
            cardRadius { _, _ -> false }
        })
    }

    private fun shareSummary(summary: CommissionSummary, lines: List<String>) {
        val text = buildString {
            append(getString(StringsR.string.commission_share_header))
            append('\n')
            // Lines are joined with newlines and no trailing break, so ["a", "b"] yields header,
            // "a", "b" on three lines.
            lines.forEachIndexed { index, value ->
                append(value)
                if (index < lines.size - 1) append('\n')
            }
        }
        // The text already holds its own line breaks, and addLineBreaks is passed as false.
        navigator.shareCommission(
            context = requireContext(),
            addLineBreaks = false,
            commission = summary.id,
            category = summary.parentId,
            title = summary.title,
            text = text
        )
    }

    private fun bindSummaryButton(summary: CommissionSummary?) {
        // A null summary hides the whole share block.
        if (summary == null) {
            binding.shareBlock.root.visibility = View.GONE
        } else {
            binding.shareBlock.root.visibility = View.VISIBLE
            // The listener captures this summary and is replaced on each state emission, so a tap
            // always shares the latest one.
            binding.shareBlock.shareButton.setOnClickListener { viewModel.onAction(Action.Share(summary)) }
        }
    }

    private fun setupToolbar() {
        ToolbarHelper.setup(findToolbar(), StringsR.string.commission_info_toolbar_title, requireActivity()::onBackPressed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupList()
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            findProgress().isVisible = state.loading
            adapter.submitItems(state.items)
            bindSummaryButton(state.summary)
        }
        // Each effect is handled once when it arrives.
        viewModel.effects.observe(viewLifecycleOwner) { effect ->
            when(effect) {
                is Effect.Toast -> ToastHelper.show(requireContext(), effect.message.text)
                is Effect.Error -> ContextHelper.showError(
                    context = requireContext(),
                    message = effect.message.text,
                ) { FragmentHelper.show(this, getString(StringsR.string.error_generic)) }
                is Effect.Share -> shareSummary(effect.summary, effect.lines)
                is Effect.Navigate -> FragmentHelper.show(this, ContextHelper.build(requireContext(), effect.destination))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so clearing it here lets the RecyclerView release the
        // adapter.
        binding.recyclerView.adapter = null
    }
}
